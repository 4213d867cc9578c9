/*
 * Feeds a RecyclerView with one header row followed by one row per news item. Position 0 is the
 * header, built from a chosen layout and a MainHeader with a welcome title and the guide URL. Each
 * later position p shows news item p - 1. getItemViewType picks the holder kind,
 * onCreateViewHolder inflates it and onBindViewHolder hands it its data.
 */
package fr.alsatec.pro.coprapro.lefil.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.home.recycler.MainHeader;
import fr.alsatec.pro.coprapro.home.recycler.MainRecyclerAdapterHeader;
import fr.alsatec.pro.coprapro.model.entities.News;

import java.util.List;

public class NewsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    private List<News> listItems;
    private MainHeader mainHeader;
    private int layoutResHeader;

    /**
     * Replaces the list without notifying the adapter, so the caller must call a notify method for
     * the rows to change.
     */
    public void setListItems(List<News> listItems){
        this.listItems = listItems;
    }

    /**
     * Only affects header holders created after the change.
     */
    public void setLayoutResHeader(int layoutResHeader) {
        this.layoutResHeader = layoutResHeader;
    }

    public NewsRecyclerAdapter(Context context, List<News> listItems, int layoutResHeader, String guideUrl) {

        this.context = context;
        this.mainHeader = new MainHeader("Bienvenue ", guideUrl);
        this.listItems = listItems;
        this.layoutResHeader = layoutResHeader;
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows, the header included. A list of 3 gives 4 rows: the header plus
        // 3 items.
        return listItems != null ? listItems.size() + 1 : 0;
    }

    private News getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        } else
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        if (viewType == TYPE_HEADER) {
            View header = LayoutInflater.from(parent.getContext()).inflate(layoutResHeader, parent, false);
            vh = new MainRecyclerAdapterHeader(context, header);
        } else if (viewType == TYPE_ITEM) {
            View imageHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
            vh = new NewsRecyclerAdapterItem(context, imageHolder);
        } else {
            // getItemViewType returns only 0 or 1, so this branch is reached only with some other
            // viewType.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MainRecyclerAdapterHeader) {
            MainRecyclerAdapterHeader VHheader = (MainRecyclerAdapterHeader)holder;
            VHheader.display(mainHeader);
        } else if (holder instanceof NewsRecyclerAdapterItem) {
            // Shifts by one for the header, so position 1 shows listItems.get(0).
            News current = getItem(position - 1);
            NewsRecyclerAdapterItem VHItem = (NewsRecyclerAdapterItem)holder;
            VHItem.display(current, context);
        }
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

}
