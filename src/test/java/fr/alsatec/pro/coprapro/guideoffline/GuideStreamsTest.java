/*
 * Checks GuideStreams.getUrlsForDownload against three stored guide rows. It returns only the
 * files to fetch, deletes local files of rows the server no longer lists, and rewrites the rows
 * with the server's dates and downloaded flags. urls turns the stored rows into one compact
 * string, so the whole table can be compared in a single assertion.
 */
package fr.alsatec.pro.coprapro.guideoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import fr.alsatec.pro.coprapro.AppTest;
import fr.alsatec.pro.coprapro.model.database.repositories.GuideUrlDataRepository;
import fr.alsatec.pro.coprapro.model.entities.GuideUrl;
import fr.alsatec.pro.coprapro.model.injections.Injection;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class GuideStreamsTest extends AppTest {

    /**
     * Prefix of every stored url; urls strips it, so rows read as relative paths.
     */
    private static final String BASE = "https://api.backend.example/guide/";

    /**
     * Joins the rows as "path date downloaded", separated by "|", for example "index.html
     * 2026-11-20 10:00:00 true". The LiveData must already hold a value.
     */
    private static String urls(LiveData<List<GuideUrl>> rows) {
        StringBuilder text = new StringBuilder();
        for (GuideUrl row : rows.getValue()) {
            text.append(text.length() == 0 ? "" : "|").append(row.getUrl().substring(BASE.length())).append(' ')
                    .append(row.getDateUpdate()).append(' ').append(row.isDownloaded());
        }
        return text.toString();
    }

    /**
     * Stores index.html, produits.html and ancienne.html, all marked downloaded, and creates a
     * local file only for ancienne.html.
     */
    @Test
    public void unchangedChangedNewAndRemovedFiles() throws Exception {
        GuideUrlDataRepository repository = Injection.provideGuideUrlDataSource(app);
        inBackground(() -> {
            repository.createGuideUrl(new GuideUrl(BASE + "index.html", "2026-11-20 10:00:00", true));
            repository.createGuideUrl(new GuideUrl(BASE + "pages/produits.html", "2026-01-01 00:00:00", true));
            repository.createGuideUrl(new GuideUrl(BASE + "pages/ancienne.html", "2026-01-01 00:00:00", true));
        });
        File old = new File(app.getFilesDir(), "guide/pages/ancienne.html");
        old.getParentFile().mkdirs();
        old.createNewFile();
        LiveData<List<GuideUrl>> rows = repository.getAllGuideUrl();
        // The empty observer keeps the LiveData active, so it loads its value and keeps updating
        // it.
        rows.observeForever(list -> { });
        waitFor(() -> rows.getValue() != null && rows.getValue().size() == 3);
        // Maps each url to its stored row, the form in which getUrlsForDownload receives the
        // stored side.
        Map<String, GuideUrl> stored = new HashMap<>();
        for (GuideUrl row : rows.getValue()) stored.put(row.getUrl(), row);

        GuideViewModel viewModel = Injection.provideViewModelFactory(app).create(GuideViewModel.class);
        List<?>[] result = new List<?>[1];
        // subscribe puts the emitted list into the one-element array that the wait below checks.
        GuideStreams.getUrlsForDownload("pro", "android", "getUrls", "", app.getFilesDir().getPath(), BASE, viewModel, stored)
                .subscribe(list -> result[0] = list);
        waitFor(() -> result[0] != null);

        // Unchanged index.html is not downloaded again; produits.html changed and logo.png is new.
        assertEquals(2, result[0].size());
        assertEquals(BASE + "pages/produits.html", ((GuideUrl) result[0].get(0)).getUrl());
        assertFalse(((GuideUrl) result[0].get(0)).isDownloaded());
        assertEquals(BASE + "img/logo.png", ((GuideUrl) result[0].get(1)).getUrl());
        // ancienne.html is absent from the server list, so its file is deleted.
        assertFalse(old.exists());
        // The table keeps index.html as downloaded, gives produits.html its new date with
        // downloaded false, adds logo.png, and drops ancienne.html.
        waitFor(() -> urls(rows).equals("index.html 2026-11-20 10:00:00 true|pages/produits.html 2026-11-18 09:00:00 false|img/logo.png 2026-06-01 12:00:00 false"));
        assertTrue(new File(app.getFilesDir(), "guide").isDirectory());
    }
}
