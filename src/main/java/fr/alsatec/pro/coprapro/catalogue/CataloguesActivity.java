package fr.alsatec.pro.coprapro.catalogue;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.catalogue.recycler.RecyclerViewAdapter;
import fr.alsatec.pro.coprapro.catalogue.viewmodel.SectionWithArticleViewModel;
import fr.alsatec.pro.coprapro.model.entities.SectionWithArticle;
import fr.alsatec.pro.coprapro.model.injections.Injection;
import fr.alsatec.pro.coprapro.utils.Network;

import icepick.Icepick;

import java.io.File;
import java.util.List;

/**
 * Shows the catalogue sections as a vertical list, each holding a horizontal list of articles. A
 * catalogue update runs from a swipe, or at start when the launch intent carries updateCatalogue
 * set to true.
 */
public class CataloguesActivity extends AppCompatActivity {

    private static final String TAG = CataloguesActivity.class.getSimpleName();

    /** Vues de l'interface utilisateur */
    @BindView(R.id.drawer_layout) DrawerLayout mDrawer;
    @BindView(R.id.main_toolbar) Toolbar toolbar;
    @BindView(R.id.catalogues_swipe_refresh) SwipeRefreshLayout catalogues_swipe_refresh;
    @BindView(R.id.catalogues_progress_main) ProgressBar catalogues_progress_main;
    @BindView(R.id.catalogues_recycler_view) RecyclerView catalogues_recycler_view;

    /** Le viewModel contenant les données du recyclerView */
    protected SectionWithArticleViewModel sectionWithArticleViewModel;
    /** L'adapteur du recyclerView */
    private RecyclerViewAdapter recyclerViewAdapter;

    /**
     * Callback de démarrage de l'activité
     * @param savedInstanceState sauvegarder l'état courant de l'activité en cas de changement d'état
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before ButterKnife.bind below, because the binding looks its
        // views up in the inflated layout.
        super.onCreate(savedInstanceState);
        /** Déclarations des vues liées à cette activité */
        setContentView(R.layout.activity_catalogues);
        /** Restaure l'état de l'activité */
        Icepick.restoreInstanceState(this,savedInstanceState);
        /** On lie les vues à cette activité */
        ButterKnife.bind(this);
        /** Paramétrage des objets du layout */
        sectionWithArticleViewModel = ViewModelProviders.of(this, Injection.provideViewModelFactory(this)).get(SectionWithArticleViewModel.class);
        // The view model is created before these calls: paramRecyclerView seeds the adapter with
        // getAllObj(), and the refresh listener calls into the view model.
        paramUI();
        paramRecyclerView();
        // Observers are registered only after the adapter exists, since updateRecyclerView and
        // updateLoading use it. They are tied to this activity's lifecycle.
        sectionWithArticleViewModel.sectionWithArticles.observe(this, this::updateRecyclerView);
        sectionWithArticleViewModel.errorMessage.observe(this, this::updateErrorMessage);
        sectionWithArticleViewModel.isLoading.observe(this, this::updateLoading);
        /** Mise à jour du recyclerView si le paramètre correspondant est disponible dans l'intent */
        handleIntentUpdateCatalogue();
    }

    /**
     * Méthode de sauvegarde de l'état de l'activité
     *
     * @param   outState    Bundle
     *
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Fields restored by Icepick in onCreate are written here, after the base class has saved
        // its own state.
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Paramètres de l'interface utilisateur
     */
    protected void paramUI(){
        // Couleur du CataloguesrefreshListner
        catalogues_swipe_refresh.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimaryDark);
        // Paramètre la méthode du refresh des pdfs
        catalogues_swipe_refresh.setOnRefreshListener(this::updateCatalogues);
        /** Paramétrage de la toolbar personnalisée  */
        setSupportActionBar(toolbar);
        // The bar is set just above, so it is normally present; the null check guards against a
        // missing bar.
        ActionBar actionBar = getSupportActionBar(); //get the actionbar
        if (actionBar != null) {
            actionBar.setTitle("");
            // Affiche le bouton de retour en haut à gauche
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Paramètres du recyclerView
     */
    private void paramRecyclerView(){
        /** Paramétrage du recyclerView */
        recyclerViewAdapter = new RecyclerViewAdapter(this, sectionWithArticleViewModel.getAllObj());
        catalogues_recycler_view.setAdapter(recyclerViewAdapter);
        // The list's own size does not depend on its content, so an item change does not trigger a
        // full relayout.
        catalogues_recycler_view.setHasFixedSize(true);
        /** LayoutManagers Cards */
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        catalogues_recycler_view.setLayoutManager(linearLayoutManager);
    }

    /**
     * Affichage des données du recyclerView
     */
    public void updateRecyclerView(List<SectionWithArticle> sectionWithArticleList){
        // Replaces the whole list and redraws every row; there is no diffing of items.
        recyclerViewAdapter.setListItems(sectionWithArticleList);
        recyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Extraire le paramètre passé lors de l'intent de lacement de l'activité
     */
    protected void handleIntentUpdateCatalogue(){
        /** On vérifie le paramètre de l'intent ayant initié le lancement de l'activité */
        final Intent intent = getIntent();
        // getExtras() is null when the activity starts without extras. getBoolean returns false
        // when the key is absent, so no update runs then.
        if(intent.getExtras() != null){
            if (intent.getExtras().getBoolean("updateCatalogue")) {
                // Chargement des mises à jour des pdfs
                updateCatalogues();
            }
        }
    }

    /**
     * Lance la recherche de mises à jour des catalogues
     */
    protected void updateCatalogues(){
        // Si on est connecté à internet
        if (Network.isInternet(this)){
            // On chercher les maj des pdfs
            sectionWithArticleViewModel.getAndUpdateCatalogues(
                    getResources().getString(R.string.bd),
                    getResources().getString(R.string.we),
                    getResources().getString(R.string.actionGetPdf),
                    getFilesDir().getPath().concat(File.separator),
                    getFilesDir().getPath()
            );
        }
        else{
            // Alerte de connexion
            catalogues_swipe_refresh.setRefreshing(false);
            // The swipe gesture has already shown the spinner, so it is hidden here because no
            // load will start.
            final Toast toast = Toast.makeText(this, "Connection internet requise.", Toast.LENGTH_SHORT);
            // Centre le toast à l'écran
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    /**
     * Si ErrorMessage n'est pas null, affiche un message d'erreur
     */
    protected void updateErrorMessage(final String errorMessage){

        // Ends the refresh state so an error never leaves the spinner showing.
        catalogues_swipe_refresh.setRefreshing(false);
        Snackbar.make(mDrawer, errorMessage, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Retour du lancement de la recherche de mises à jour d'articles
     * @param isLoading le spinner est affiché si isLoading est à true sinon il est masqué
     */
    protected void updateLoading(final Boolean isLoading){

        // Si on lance la recherche de mises à jour
        if (isLoading){
            // Affiche le spinner
            catalogues_swipe_refresh.setRefreshing(true);
            // Loading has started: the spinner is shown even when the update did not come from a
            // swipe.
            final Snackbar snackbar = Snackbar.make(mDrawer,
                    "Recherche de mises à jour en cours.", Snackbar.LENGTH_LONG);
            // Afffiche le snackbar
            snackbar.show();
        }
        else{
            // Masque le spinner
            catalogues_swipe_refresh.setRefreshing(false);
            // Loading has ended: rows are re-bound so images written to the files directory are
            // loaded again. A null Boolean would throw when unboxed in the test above.
            final Snackbar snackbar = Snackbar.make(mDrawer,
                    "Téléchargement et mises à jour de(s) catalogue(s) terminée.",
                    Snackbar.LENGTH_LONG);
            // Afffiche le snackbar
            snackbar.show();
            // Refresh du recyclerView
            recyclerViewAdapter.notifyDataSetChanged();
        }
    }
}
