/*
 * Drives the home screen, the news reader and the background news worker through Robolectric,
 * against backend data that the tests edit in place between steps. Each screen test builds
 * MainActivity after storing a user, then swipes to refresh or clicks rows and buttons and reads
 * either the rows' texts or the intent the activity tried to start. Since Robolectric only records
 * started intents, a target activity such as NewsActivity is built by hand from the recorded
 * intent. Asynchronous work is awaited with waitFor. Work that should finish synchronously, such
 * as the offline refusal, is asserted at once.
 */
package fr.alsatec.pro.coprapro.lefil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import fr.alsatec.pro.coprapro.AppTest;
import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.catalogue.CataloguesActivity;
import fr.alsatec.pro.coprapro.guideoffline.activity.DownloadActivity;
import fr.alsatec.pro.coprapro.home.MainActivity;
import fr.alsatec.pro.coprapro.lefil.recycler.NewsRecyclerAdapter;
import fr.alsatec.pro.coprapro.model.entities.News;
import fr.alsatec.pro.coprapro.model.entities.User;
import fr.alsatec.pro.coprapro.model.injections.Injection;
import fr.alsatec.pro.coprapro.security.activity.AuthActivity;
import fr.alsatec.pro.coprapro.utils.workManager.LeFilWorker;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    /**
     * Stores a user before setup(), which runs create, start and resume, so the home screen starts
     * with an account in the database rather than none.
     */
    private MainActivity home() throws Exception {
        storeUser();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void refreshAddsChangesAndRemovesNews() throws Exception {
        MainActivity home = home();
        RecyclerView recycler = home.findViewById(R.id.main_recycler_view);
        // Row 0 of the list is a header holding the h1 text and the guide icons, and news rows
        // follow it, so one h1 text means the first bind has happened.
        waitFor(() -> texts(recycler, R.id.newsrecycler_text_h1).size() == 1);

        swipe(home.findViewById(R.id.main_swipe_refresh));
        // The first swipe fetches the backend's two news, and the rows list them by their order
        // field, lowest first.
        waitFor(() -> texts(recycler, R.id.list_item_text_2).equals(Arrays.asList("Nouveaux catalogues disponibles.", "Réunion de la plateforme Est.")));

        JSONArray news = backend.data().getJSONArray("news");
        // Index 1 is edited before remove(0) shifts it to index 0, so this changes the second
        // news: a later date_update and a new short text.
        news.getJSONObject(1).put("date_update", "2026-12-10 10:00:00").put("html_court", "Réunion reportée.");
        news.remove(0);
        // Adds id 104 with order 3, so the next swipe must update one row, delete one and create
        // one.
        news.put(new JSONObject("{id: 104, platforms: [1], date_create: '2026-12-11 09:00:00', date_update: '2026-12-11 09:00:00', order: 3,"
                + " html_court: 'Fermeture du 24 décembre.', html_long: '<p>Fermé</p>', html_court_img: ''}"));
        swipe(home.findViewById(R.id.main_swipe_refresh));
        // The updated news keeps its place, and the new one, with the highest order, comes last.
        waitFor(() -> texts(recycler, R.id.list_item_text_2).equals(Arrays.asList("Réunion reportée.", "Fermeture du 24 décembre.")));
        // Once the update is done the refresh indicator must be off again.
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.main_swipe_refresh)).isRefreshing());

        // With no news table in the backend data the refresh fails, and the failure is shown in a
        // snackbar, not a toast.
        backend.data().remove("news");
        swipe(home.findViewById(R.id.main_swipe_refresh));
        waitFor(() -> "Erreur lors de la mise à jour.".equals(snackbar(home)));
        // Without a network the swipe is refused before any request, so the toast can be asserted
        // with no wait.
        network(null, 0);
        swipe(home.findViewById(R.id.main_swipe_refresh));
        assertEquals("Connexion internet requise.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsRowOpensTheNewsReader() throws Exception {
        MainActivity home = home();
        RecyclerView recycler = home.findViewById(R.id.main_recycler_view);
        swipe(home.findViewById(R.id.main_swipe_refresh));
        waitFor(() -> texts(recycler, R.id.list_item_text_2).size() == 2);
        // Child 2 is the second news row, after the header, and its click must carry that news' id
        // as news_id.
        recycler.getChildAt(2).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(102, open.getIntExtra("news_id", 0));

        // The reader loads its page asynchronously through loadDataWithBaseURL, hence the wait for
        // the last loaded data.
        NewsActivity reader = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
        WebView web = reader.findViewById(R.id.newsWebView);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Rendez-vous le 5 novembre"));

        // Offline, the stored news is still rendered, but its remote image is swapped for the
        // bundled default asset.
        network(null, 0);
        NewsActivity offline = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("news_id", 101)).setup().get();
        WebView offlineWeb = offline.findViewById(R.id.newsWebView);
        waitFor(() -> shadowOf(offlineWeb).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(offlineWeb).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("file:///android_asset/htmlImg/default.png"));
        assertFalse(page.contains("https://www.example.org/hiver.png"));

        // With no news_id extra the reader has nothing to show and sends the user back to
        // MainActivity.
        NewsActivity noId = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(noId).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headerOpensTheGuidesAndButtonsOpenCataloguesAndLogout() throws Exception {
        // The stored user is kept to compare its id with the deleteUser extra sent on logout.
        User user = storeUser();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recycler = home.findViewById(R.id.main_recycler_view);
        waitFor(() -> texts(recycler, R.id.newsrecycler_text_h1).size() == 1);

        // The header's online guide icon opens the user's extranet guide address in a browser with
        // ACTION_VIEW.
        recycler.getChildAt(0).findViewById(R.id.newsrecycler_image_guideonline).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://extranet.example.org/est/guide", browser.getDataString());

        recycler.getChildAt(0).findViewById(R.id.newsrecycler_image_guideoffline).performClick();
        assertEquals(DownloadActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.main_button_catalogues).performClick();
        assertEquals(CataloguesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Logout passes the user's id as deleteUser, which AccountTest shows makes AuthActivity
        // delete that user.
        home.findViewById(R.id.main_button_logout).performClick();
        Intent logout = shadowOf(home).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), logout.getComponent().getClassName());
        assertEquals(user.getId(), logout.getIntExtra("deleteUser", 0));
    }

    @Test
    public void newsWorkerNotifiesOnlyWhenSomethingChanged() throws Exception {
        storeUser();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs the worker with no screen open: its first run finds new news, posts notification 11
        // and stores both news.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(LeFilWorker.class));
        waitFor(() -> shadowOf(notifications).getNotification(11) != null);
        LiveData<List<News>> stored = Injection.provideNewsDataSource(app).getAllNews();
        // The empty observer keeps the LiveData active so Room fills getValue(); unobserved, it
        // would stay null.
        stored.observeForever(list -> { });
        waitFor(() -> stored.getValue() != null && stored.getValue().size() == 2);

        // cancelAll clears notification 11, so a null after the second run shows that a run with
        // nothing changed posts nothing.
        notifications.cancelAll();
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(LeFilWorker.class));
        settle();
        assertNull(shadowOf(notifications).getNotification(11));

        // Without the news table the worker's check fails, and the test then expects LeFilWorker
        // to end in a retry.
        backend.data().remove("news");
        runUntilRetry(LeFilWorker.class);
    }

    @Test
    public void recycledNewsRowOpensItsOwnNewsAndShowsItsImage() throws Exception {
        MainActivity home = home();
        String image = backend.baseUrl() + "files/offres-decembre.jpg";
        // Builds the adapter directly: 201 has no short text, 202 an empty image and 203 an image
        // served by the backend.
        NewsRecyclerAdapter adapter = new NewsRecyclerAdapter(home, Arrays.asList(new News(201, null, "<p>Sans résumé</p>", "", "", 1, ""),
                new News(202, "Sans image", "", "", "", 2, ""), new News(203, "Avec image", "", "", "", 3, image)), R.layout.news_list_header, "");
        // One holder is bound again and again to imitate recycling; position 1 maps to list item
        // 0, news 201, because position 0 is the header.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(home.findViewById(R.id.main_recycler_view), 1);
        adapter.onBindViewHolder(row, 1);
        // The click must open the news bound last, not one from an earlier bind.
        row.itemView.performClick();
        assertEquals(201, shadowOf(home).getNextStartedActivity().getIntExtra("news_id", 0));

        // The same holder has no list_item_img for an empty image string and has one again for
        // 203, so each bind must add or drop the image view.
        adapter.onBindViewHolder(row, 2);
        assertNull(row.itemView.findViewById(R.id.list_item_img));
        adapter.onBindViewHolder(row, 3);
        assertNotNull(row.itemView.findViewById(R.id.list_item_img));
    }
}
