package fr.alsatec.pro.coprapro.catalogue.recycler;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.model.entities.Article;
import fr.alsatec.pro.coprapro.utils.storage.InternalStorage;

import java.io.File;
import java.util.List;

/**
 * SubRecyclerView de la liste de tous articles
 */
public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SingleItemRowHolder> {

    /**
     * Tag used for logging.
     */
    private static final String TAG = "SectionListDataAdapter";

    /** Contexte de l'application */
    private Context mContext;
    /** Liste des données */
    private List<Article> itemsList;
    /** Article en cours d'affichage */
    private Article currentArticle;

    /**
     * Constructeur
     *
     * @param context le contexte
     * @param itemsList la liste des données Artcile
     */
    public SectionAdapter(Context context, List<Article> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
    }

    /**
     * Appelé lorsque RecycleView a besoin d'une nouvelle {@link SingleItemRowHolder} d'élements de données de la liste
     *
     * @return un {@link SingleItemRowHolder} ayant pour conteneur un {@link android.view.View} de la vue du recycleur de l'article
     */
    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = LayoutInflater.from(
                viewGroup.getContext())
                .inflate(R.layout.catalogues_list_single_card, null);
        return new SingleItemRowHolder(v);
    }

    /**
     * Appelé par RecyclerView pour afficher les données à la position spécifiée
     * Cette méthode met à jour le contenu de l'objet View à la position spécifiée afin d'afficher
     * les données spécifiées dans la liste
     * @param holder notre classe qui stock le view de la vue
     * @param i position de l'article dans la liste
     */
    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {
        // Overwritten on each bind, so it holds the last item bound, not the item that is clicked.
        currentArticle = itemsList.get(i);
        // The title view carries the pdf name as its tag, so the click listener reads the name of
        // whatever item this holder currently shows.
        holder.catalogues_text_item_title.setTag(currentArticle.getPdf_name());
        holder.catalogues_text_item_title.setText(currentArticle.getTitle());
        holder.catalogues_text_item_desc.setText(currentArticle.getText());
        // Chargement de l'image
        final Uri imagePath = Uri.parse( mContext.getFilesDir().getPath() + File.separator + currentArticle.getImg_name());
        // Built as filesDir + separator + img_name. For example, "a.png" with filesDir ".../files"
        // gives ".../files/a.png".
        final File file = new File(imagePath.getPath());
        // If the file is absent, no image load starts for this bind and the card shows no image.
        if(file.exists()) {
            // Memory and disk caches are skipped, so each bind decodes the file as it is now on
            // disk. An image rewritten under the same name by an update shows on the next bind.
            Glide.with(mContext)
                    .load(file)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .into(holder.catalogues_image_item_pdf);
        } else {
            Glide.with(mContext).clear(holder.catalogues_image_item_pdf);
        }
    }

    /**
     * method de la classe Adapter, retourne la taille du jeu de données du recyclerView
     *
     * @return le nombre d'articles d'une section
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != itemsList ? itemsList.size() : 0);
    }

    /**
     * ViewHolder d'un article contenant le titre catalogues_text_item_title, la description
     * catalogues_text_item_desc et l'image catalogues_image_item_pdf
     */
    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView catalogues_text_item_title;
        protected TextView catalogues_text_item_desc;
        protected ImageView catalogues_image_item_pdf;

        public SingleItemRowHolder(View view) {
            super(view);

            catalogues_text_item_title = view.findViewById(R.id.catalogues_text_item_title);
            catalogues_text_item_desc = view.findViewById(R.id.catalogues_text_item_desc);
            catalogues_image_item_pdf = view.findViewById(R.id.catalogues_image_item_pdf);
            // Action lorsque l'uutilisateur clique sur un article de la liste
            view.setOnClickListener(clickedView -> {
                // The title is looked up again inside the clicked row, and its tag is read at
                // click time, so it reflects the latest bind.
                catalogues_text_item_title = clickedView.findViewById(R.id.catalogues_text_item_title);
                // The tag is set in onBindViewHolder. It is null if the title view has never been
                // bound.
                final String pdfName = (String) catalogues_text_item_title.getTag();
                // Partage le fichier PDF cliqué par l'utilisateur
                InternalStorage.shareFile(mContext, pdfName);

                // Logs the shared pdf name.
                Log.i(TAG, "onclick to article : " + pdfName );
            });
        }
    }
}
