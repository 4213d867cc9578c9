package fr.alsatec.pro.coprapro.catalogue.recycler;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.model.entities.Article;
import fr.alsatec.pro.coprapro.model.entities.SectionWithArticle;

import java.util.List;

/**
 * RecyclerView de la liste de tous articles
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ItemRowHolder> {

    /** Liste des données */
    private List<SectionWithArticle> dataList;
    /**
     * Used to load the font from assets and to build each inner adapter.
     */
    private Context mContext;

    /**
     * Constructeur
     *
     * @param context le contexte
     * @param dataList la liste des sections et de leurs articles
     */
    public RecyclerViewAdapter(Context context, List<SectionWithArticle> dataList) {
        // The list may be null; getItemCount then reports no rows.
        this.dataList = dataList;
        this.mContext = context;
    }

    /**
     * Attribution d'une nouvelle liste de données
     * @param dataList la liste des données
     */
    public void setListItems(List<SectionWithArticle>dataList){
        // Only swaps the reference; the caller must notify the adapter afterwards.
        this.dataList = dataList;
    }

    /**
     * Appelé lorsque RecycleView a besoin d'une nouvelle {@link ItemRowHolder} d'élements de données de la liste
     *
     * @return un {@link ItemRowHolder} ayant pour conteneur un {@link android.view.View} de la vue du recycler
     */
    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = LayoutInflater.from(
                viewGroup.getContext())
                .inflate(R.layout.catalogues_list_item, null);
        return new ItemRowHolder(v);
    }

    /**
     * Appelé par RecyclerView pour afficher les données à la position spécifiée
     * Cette méthode met à jour le contenu de l'objet View à la position spécifiée afin d'afficher
     * les données spécifiées dans la liste
     * @param itemRowHolder la classe qui stock le view de la vue
     * @param position position qui représente l'item actuel dans la liste
     */
    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int position) {
        // position is in 0..getItemCount()-1, so each row is one section.
        final String sectionName = dataList.get(position).getSectionArticle().getHeaderTitle();
        final List<Article> singleSectionItems = dataList.get(position).getArticleList();
        // The font file is read from assets again on every bind.
        final Typeface paytone_font = Typeface.createFromAsset(mContext.getAssets(), "fonts/paytone_one.ttf");
        itemRowHolder.catalogues_text_section.setText(sectionName);
        itemRowHolder.catalogues_text_section.setTypeface(paytone_font);
        // A new inner adapter is made on each bind, so a recycled row shows only this section's
        // articles.
        final SectionAdapter itemListDataAdapter = new SectionAdapter(mContext, singleSectionItems);
        // Paramètres du sous RecyclerView
        itemRowHolder.recycler_view_list.setHasFixedSize(true);
        // Articles of a section scroll horizontally inside the vertical list of sections.
        itemRowHolder.recycler_view_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        itemRowHolder.recycler_view_list.setAdapter(itemListDataAdapter);
    }

    /**
     * Retourne la taille du jeu de données du recyclerView
     *
     * @return le nombre de section
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * ViewHolder d'une section contenant le titre catalogues_text_section
     * ainsi que le sous RecyclerView recycler_view_list
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView catalogues_text_section;
        protected RecyclerView recycler_view_list;

        /**
         * Constructeur
         * @param view la vue de la section
         */
        public ItemRowHolder(final View view) {
            super(view);
            /** Instaciation des vues */
            catalogues_text_section = view.findViewById(R.id.catalogues_text_section);
            // Both ids must exist in catalogues_list_item, or findViewById returns null and the
            // bind fails.
            recycler_view_list = view.findViewById(R.id.recycler_view_list);
        }
    }

}
