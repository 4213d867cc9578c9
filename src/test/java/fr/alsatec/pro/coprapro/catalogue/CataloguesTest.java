/*
 * Drives the catalogue screen and the background worker end to end under Robolectric against the
 * stub backend. A refresh launched with the updateCatalogue extra downloads the catalogue files
 * into the app's files folder, stores sections and articles, and shows them in nested recycler
 * views. Later steps edit the backend data or the local files and refresh again, to check
 * redownloads and removals. The other tests cover offline and failed refreshes, sharing a card's
 * PDF through the file provider, the worker's notification, and image clearing when a card view is
 * rebound.
 */
package fr.alsatec.pro.coprapro.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import fr.alsatec.pro.coprapro.AppTest;
import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.catalogue.recycler.SectionAdapter;
import fr.alsatec.pro.coprapro.model.entities.Article;
import fr.alsatec.pro.coprapro.model.entities.SectionWithArticle;
import fr.alsatec.pro.coprapro.model.injections.Injection;
import fr.alsatec.pro.coprapro.utils.workManager.CatalogueWorker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class CataloguesTest extends AppTest {

    /**
     * Resolves a name inside the app's files folder, where catalogue PDFs and images are saved.
     */
    private File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    /**
     * Reads the stored catalogue inside inBackground. The one-element array carries the result out
     * of the lambda, because a lambda cannot assign to a local variable.
     */
    private List<SectionWithArticle> stored() throws InterruptedException {
        Object[] sections = new Object[1];
        inBackground(() -> sections[0] = Injection.provideSectionWithArticleDataSource(app).getAllCatalogueRX().blockingGet());
        // The array holds the result as Object, so it is cast back to the list type here.
        @SuppressWarnings("unchecked") List<SectionWithArticle> list = (List<SectionWithArticle>) sections[0];
        return list;
    }

    /**
     * Starts the catalogue screen with a refresh requested, then waits until both named images are
     * on disk, which this test class takes as the end of the first sync.
     */
    private CataloguesActivity refreshed() throws Exception {
        CataloguesActivity activity = Robolectric.buildActivity(CataloguesActivity.class, new Intent().putExtra("updateCatalogue", true)).setup().get();
        waitFor(() -> file("offres-decembre.jpg").exists() && file("guide-electromenager-2026.jpg").exists());
        return activity;
    }

    /**
     * The first sync stores and shows two sections in this order. A swipe refresh then has to
     * handle a changed date, a missing image and an entry the server dropped.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void refreshStoresDownloadsAndShowsTheCatalogue() throws Exception {
        storeUser();
        CataloguesActivity activity = refreshed();
        RecyclerView recycler = activity.findViewById(R.id.catalogues_recycler_view);
        waitFor(() -> texts(recycler, R.id.catalogues_text_section).equals(Arrays.asList("Les guides", "Les offres")));
        // Each section row holds its own recycler of article cards.
        RecyclerView guides = recycler.getChildAt(0).findViewById(R.id.recycler_view_list);
        assertEquals(Arrays.asList("GUIDE CHAUFFAGE", "GUIDE ELECTROMENAGER"), texts(guides, R.id.catalogues_text_item_desc));
        TextView desc = guides.getChildAt(1).findViewById(R.id.catalogues_text_item_desc);
        // A card's texts wrap within its width and show every line.
        assertTrue(desc.getLineCount() == 2 && desc.getHeight() >= desc.getLayout().getHeight());
        // PDFs and images from the first sync are on disk; refreshed already waited for the
        // remaining image.
        for (String name : new String[]{"guide-chauffage-2026.pdf", "guide-chauffage-2026.jpg", "guide-electromenager-2026.pdf", "offres-decembre.pdf"}) {
            assertTrue(name, file(name).exists());
        }

        // A changed date and a missing image are downloaded again; what the server dropped goes.
        Files.write(file("guide-chauffage-2026.pdf").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        file("guide-electromenager-2026.jpg").delete();
        // The edits below change the stub's data in place, so the next refresh reads them.
        JSONArray catalogue = backend.data().getJSONArray("catalogue");
        catalogue.getJSONObject(0).put("pdf_date", "2026-12-15 10:00:00");
        // Index 2 is the offers entry, whose files and section are expected to disappear.
        catalogue.remove(2);
        swipe(activity.findViewById(R.id.catalogues_swipe_refresh));
        waitFor(() -> file("guide-electromenager-2026.jpg").exists() && !file("offres-decembre.pdf").exists());
        // The PDF overwritten with "old" is fetched again because its date changed, so it once
        // more starts with the PDF header.
        assertTrue(new String(Files.readAllBytes(file("guide-chauffage-2026.pdf").toPath()), StandardCharsets.UTF_8).startsWith("%PDF"));
        assertFalse(file("offres-decembre.jpg").exists());
        // Only the guides section remains stored, and its first article carries the new date.
        waitFor(() -> stored().size() == 1);
        assertEquals("2026-12-15 10:00:00", stored().get(0).getArticleList().get(0).getPdf_date());
        waitFor(() -> texts(recycler, R.id.catalogues_text_section).equals(Arrays.asList("Les guides")));
    }

    /**
     * With no network, the refresh shows a toast and stores nothing. With Wi-Fi but no catalogue
     * key in the backend data, the sync fails and a snackbar reports it.
     */
    @Test
    public void offlineAndFailedRefreshesTellTheUser() throws Exception {
        storeUser();
        network(null, 0);
        CataloguesActivity offline = Robolectric.buildActivity(CataloguesActivity.class, new Intent().putExtra("updateCatalogue", true)).setup().get();
        assertEquals("Connection internet requise.", ShadowToast.getTextOfLatestToast());
        assertTrue(stored().isEmpty());

        network(android.net.ConnectivityManager.TYPE_WIFI, 0);
        backend.data().remove("catalogue");
        CataloguesActivity failed = Robolectric.buildActivity(CataloguesActivity.class, new Intent().putExtra("updateCatalogue", true)).setup().get();
        waitFor(() -> "Erreur lors de la mise à jour.".equals(snackbar(failed)));
    }

    /**
     * Clicking the first card of the second section opens a chooser that wraps a send intent; its
     * stream is a file-provider URI for that card's PDF.
     */
    @Test
    public void cardSharesItsPdf() throws Exception {
        storeUser();
        CataloguesActivity activity = refreshed();
        RecyclerView recycler = activity.findViewById(R.id.catalogues_recycler_view);
        waitFor(() -> texts(recycler, R.id.catalogues_text_section).size() == 2);
        RecyclerView offers = recycler.getChildAt(1).findViewById(R.id.recycler_view_list);
        texts(offers, R.id.catalogues_text_item_title);
        View card = offers.getChildAt(0);
        card.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://fr.alsatec.pro.coprapro.fileprovider/files/offres-decembre.pdf", pdf.toString());
        // Reading the first four bytes through the content resolver checks that the URI resolves
        // to the downloaded PDF.
        assertEquals("%PDF", new String(Arrays.copyOf(app.getContentResolver().openInputStream(pdf).readAllBytes(), 4), StandardCharsets.UTF_8));
    }

    /**
     * The first worker run syncs and posts notification 12. A second run, with nothing changed,
     * posts none. A run against a backend without the catalogue ends in a retry.
     */
    @Test
    public void catalogueWorkerNotifiesOnlyWhenSomethingChanged() throws Exception {
        storeUser();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(CatalogueWorker.class));
        waitFor(() -> shadowOf(notifications).getNotification(12) != null);
        assertTrue(file("offres-decembre.pdf").exists());
        assertEquals(2, stored().size());

        // Clearing here means the null check below can only be about the second run.
        notifications.cancelAll();
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(CatalogueWorker.class));
        settle();
        assertNull(shadowOf(notifications).getNotification(12));

        backend.data().remove("catalogue");
        runUntilRetry(CatalogueWorker.class);
    }

    /**
     * A view holder is first bound to an article whose image exists, then rebound to one whose
     * image file is absent; it must end with no drawable rather than the previous image.
     */
    @Test
    public void recycledCardWithoutItsImageShowsNone() throws Exception {
        // Copies a real image from the stub backend files, so the first card has something to
        // load.
        Files.copy(new File("stubs/backend/files/catalogue/offres-decembre.jpg").toPath(), file("a1.jpg").toPath());
        SectionAdapter adapter = new SectionAdapter(app, Arrays.asList(new Article(1, "t1", "d1", 1, "a1", "a1.pdf", "d", "a1", "a1.jpg", 1),
                new Article(2, "t2", "d2", 2, "a2", "a2.pdf", "d", "a2", "a2.jpg", 1)));
        SectionAdapter.SingleItemRowHolder card = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        ImageView image = card.itemView.findViewById(R.id.catalogues_image_item_pdf);
        adapter.onBindViewHolder(card, 0);
        waitFor(() -> image.getDrawable() != null);
        adapter.onBindViewHolder(card, 1);
        settle();
        assertNull(image.getDrawable());
    }
}
