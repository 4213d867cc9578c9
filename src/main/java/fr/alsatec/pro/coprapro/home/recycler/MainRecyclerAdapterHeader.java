/*
 * Binds the header row of the news list. It sets one asset font on the second and third headings
 * and wires two image taps. The offline image opens the download screen. The online image opens
 * the URL of the header last passed to display, trying Chrome first and then any app that can
 * handle the link. Because display only stores the header, it must run before the online image is
 * tapped.
 */
package fr.alsatec.pro.coprapro.home.recycler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.guideoffline.activity.DownloadActivity;

public class MainRecyclerAdapterHeader extends RecyclerView.ViewHolder {
    private Context context;
    /**
     * Set only by display and null until then. The online click listener reads it at click time.
     */
    private MainHeader currentHeader;

    private ImageView newsrecycler_image_guideonline, newsrecycler_image_guideoffline;

    private TextView newsrecycler_text_h1, newsrecycler_text_h2, newsrecycler_text_h3;

    public MainRecyclerAdapterHeader(Context context, View itemView) {
        super(itemView);
        this.context = context;

        newsrecycler_image_guideonline = itemView.findViewById(R.id.newsrecycler_image_guideonline);
        newsrecycler_image_guideoffline = itemView.findViewById(R.id.newsrecycler_image_guideoffline);

        newsrecycler_text_h1 = itemView.findViewById(R.id.newsrecycler_text_h1);
        newsrecycler_text_h2 = itemView.findViewById(R.id.newsrecycler_text_h2);

        newsrecycler_text_h3 = itemView.findViewById(R.id.newsrecycler_text_h3);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/arial.ttf");

        Typeface typefacePaytone = Typeface.createFromAsset(context.getAssets(),
                "fonts/paytone_one.ttf");

        newsrecycler_text_h2.setTypeface(typefacePaytone);
        newsrecycler_text_h3.setTypeface(typefacePaytone);

        // Listeners are set once, when the holder is created. The online listener reads
        // currentHeader only at click time, so a later display call changes the URL it opens without
        // setting the listener again.
        handleClickGuideOffline();
        handleClickGuideOnline();

    }

    /**
     * Only records the header, and this holder never reads its title. The URL is used later, when
     * the online image is clicked.
     */
    public void display(MainHeader mainHeader) {
        this.currentHeader = mainHeader;
    }

    private void handleClickGuideOffline(){
        newsrecycler_image_guideoffline.setOnClickListener(view -> {
                Intent intent = new Intent(context, DownloadActivity.class);
                context.startActivity(intent);
        });
    }

    private void handleClickGuideOnline(){
        newsrecycler_image_guideonline.setOnClickListener(view -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(currentHeader.getUrlExt()));
                    // NEW_TASK lets startActivity succeed when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Limiting the intent to the Chrome package makes startActivity throw
                    // ActivityNotFoundException when no such package exists, which moves control
                    // to the retry below.
                    intent.setPackage("com.android.chrome");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // Chrome browser presumably not installed so allow user to choose instead
                        intent.setPackage(null);
                        context.startActivity(intent);
                    }

        });
    }
}
