/*
 * Holds one news row: short HTML text and an optional image loaded with Glide. display stores the
 * news and fills the views. The click listener, set once in the constructor, opens NewsActivity
 * with the stored news id as the news_id extra. display must therefore run before any tap, since
 * the listener reads currentNews.
 */
package fr.alsatec.pro.coprapro.lefil.recycler;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.lefil.NewsActivity;
import fr.alsatec.pro.coprapro.model.entities.News;

public class NewsRecyclerAdapterItem  extends RecyclerView.ViewHolder {
    private static final String TAG = "NewsRecyclerAdapterItem";
    private News currentNews;
    private final TextView html_short;
    private final ImageView img_url;
    private final LinearLayout main_layout;

    public NewsRecyclerAdapterItem(Context context, View v) {
        super(v);
        // TODO use Bindview

        html_short =  v.findViewById(R.id.list_item_text_2);
        img_url = v.findViewById(R.id.list_item_img);
        main_layout = v.findViewById(R.id.list_item_layout_main);

        v.setOnClickListener(v1 -> {
            Log.i(TAG, "onClick on news " + currentNews.getId());
            Intent intent = new Intent(context, NewsActivity.class);
            intent.putExtra("news_id", currentNews.getId());
            context.startActivity(intent);
        });
    }

    public void display(News news, Context context) {
        // A tap opens the news displayed last, even one without short text.
        currentNews = news;
        if (news.getHtmlShort() != null) {
            // Html.fromHtml turns the short HTML into styled text for the TextView.
            html_short.setText(Html.fromHtml(news.getHtmlShort()));
            // With an empty image URL, the image view is removed from the row. The text then takes
            // the full space with weight 1. A recycled row puts the image view back.
            if (! news.getImgUrl().equals("")) {
                // getParent is null only after the else branch has removed the view. Adding it at
                // index 0 puts the image before the text again.
                if (img_url.getParent() == null) main_layout.addView(img_url, 0);
                // Glide loads the URL off the main thread and cross-fades the image into the view.
                Glide.with(context)
                        .load(news.getImgUrl())
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(img_url);
            } else {
                main_layout.removeView(img_url);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,1.0f);

                // These params stay on the text view when a recycled row later gets its image
                // back, since the image branch does not reset them.
                html_short.setLayoutParams(params2);
            }

        } else {
            // Clears text left from a recycled row, while the image view keeps whatever state it
            // had before.
            html_short.setText("");
            Log.e(TAG, "News is NULL");
        }

    }
}
