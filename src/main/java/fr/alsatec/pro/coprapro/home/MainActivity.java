/*
 * Wires the home screen to two view models taken from one factory, then reacts to their LiveData.
 * The arrival of a user builds the news adapter, later news lists refill it, the loading flag
 * drives the swipe spinner and each error message shows as a snackbar. A swipe asks the news view
 * model to fetch and store fresh news, but only when a connection exists. Logout passes the stored
 * user's id to AuthActivity and closes this screen.
 */
package fr.alsatec.pro.coprapro.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.catalogue.CataloguesActivity;
import fr.alsatec.pro.coprapro.lefil.recycler.NewsRecyclerAdapter;
import fr.alsatec.pro.coprapro.lefil.viewmodel.NewsViewModel;
import fr.alsatec.pro.coprapro.model.entities.News;
import fr.alsatec.pro.coprapro.model.entities.User;
import fr.alsatec.pro.coprapro.model.injections.Injection;
import fr.alsatec.pro.coprapro.model.injections.ViewModelFactory;
import fr.alsatec.pro.coprapro.security.activity.AuthActivity;
import fr.alsatec.pro.coprapro.security.viewmodel.UserViewModel;
import fr.alsatec.pro.coprapro.utils.Network;

import java.util.List;

/**
 * Home screen: "Le Fil", the stored news under a header with the online and offline guides. A
 * swipe refreshes the news; the buttons open the catalogues or log the user out.
 */
public class MainActivity extends AppCompatActivity {

    @BindView(R.id.main_layout) LinearLayout layout;
    @BindView(R.id.main_toolbar) Toolbar toolbar;
    @BindView(R.id.main_swipe_refresh) SwipeRefreshLayout main_swipe_refresh;
    @BindView(R.id.main_recycler_view) RecyclerView main_recycler_view;
    @BindView(R.id.main_button_catalogues) Button main_button_catalogues;
    @BindView(R.id.main_button_logout) Button main_button_logout;

    private UserViewModel userViewModel;
    private NewsViewModel newsViewModel;
    private NewsRecyclerAdapter newsRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come after setContentView so the bound fields find their views; every observer
        // below relies on these fields.
        ButterKnife.bind(this);

        // Both view models come from the same factory and are scoped to this activity, so they
        // survive a rotation and the observers below reattach to the same data.
        ViewModelFactory factory = Injection.provideViewModelFactory(this);
        userViewModel = ViewModelProviders.of(this, factory).get(UserViewModel.class);
        newsViewModel = ViewModelProviders.of(this, factory).get(NewsViewModel.class);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Le Fil");
        }
        main_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        // On a swipe, SwipeRefreshLayout shows its spinner by itself, so either the isLoading
        // observer or updateNews must turn it off again.
        main_swipe_refresh.setOnRefreshListener(this::updateNews);
        main_button_catalogues.setOnClickListener(view -> startActivity(new Intent(this, CataloguesActivity.class)));
        main_button_logout.setOnClickListener(view -> logout());

        // The observers are tied to this activity's lifecycle, so they stop on destroy and need no
        // manual removal.
        userViewModel.currentUser.observe(this, this::updateUser);
        newsViewModel.news.observe(this, this::updateRecyclerView);
        newsViewModel.isLoading.observe(this, main_swipe_refresh::setRefreshing);
        newsViewModel.errorMessage.observe(this, message -> Snackbar.make(layout, message, Snackbar.LENGTH_LONG).show());
    }

    /**
     * The header opens the user's online guide, so the adapter is built once the user is read.
     */
    private void updateUser(User user) {
        // A null user leaves any existing adapter in place.
        if (user == null) return;
        // Each non-null user value replaces the adapter. The new adapter starts from
        // getAllNewsObj() and uses the user's url_ext for the header.
        newsRecyclerAdapter = new NewsRecyclerAdapter(this, newsViewModel.getAllNewsObj(), R.layout.news_list_header, user.getUrl_ext());
        main_recycler_view.setAdapter(newsRecyclerAdapter);
    }

    private void updateRecyclerView(List<News> news) {
        // A news list that arrives before the first user is dropped here, because no adapter
        // exists yet to hold it.
        if (newsRecyclerAdapter == null) return;
        newsRecyclerAdapter.setListItems(news);
        newsRecyclerAdapter.notifyDataSetChanged();
    }

    private void updateNews() {
        if (Network.isInternet(this)) {
            newsViewModel.getAndUpdateNews(
                    getResources().getString(R.string.bd),
                    getResources().getString(R.string.we),
                    getResources().getString(R.string.actionGetNews),
                    getResources().getString(R.string.actionDownloadNews));
        } else {
            // The swipe has already started the spinner, and no request runs that could change
            // isLoading, so the spinner is stopped here by hand.
            main_swipe_refresh.setRefreshing(false);
            Toast toast = Toast.makeText(this, "Connexion internet requise.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    /**
     * AuthActivity deletes the user named by "deleteUser" and asks for a new login.
     */
    private void logout() {
        User user = userViewModel.getUser();
        Intent intent = new Intent(this, AuthActivity.class);
        // With no stored user, AuthActivity starts without the deleteUser extra.
        if (user != null) intent.putExtra("deleteUser", user.getId());
        startActivity(intent);
        // finish removes this screen from the back stack, so Back from the login screen does not
        // return here.
        finish();
    }
}
