/*
 * Runs the offline guide flow under Robolectric. DownloadActivity checks the stored last-update
 * date, then either offers a download or opens GuideActivity. On a download it queues every guide
 * file with the system DownloadManager, and on the completion broadcasts the files end up in the
 * app's files folder with their rows marked downloaded. The shadow DownloadManager transfers
 * nothing, so the first test plays its part: it copies each file from the stub backend to the
 * requested destination and sends the completion broadcast. The other tests cover the up-to-date
 * and cancel paths, the permission and network checks, retries and failures, and GuideActivity's
 * fallback when the index file is gone.
 */
package fr.alsatec.pro.coprapro.guideoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import fr.alsatec.pro.coprapro.AppTest;
import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.guideoffline.activity.DownloadActivity;
import fr.alsatec.pro.coprapro.guideoffline.activity.GuideActivity;
import fr.alsatec.pro.coprapro.home.MainActivity;
import fr.alsatec.pro.coprapro.model.entities.GuideUrl;
import fr.alsatec.pro.coprapro.model.injections.Injection;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GuideTest extends AppTest {

    /**
     * Base url that the guide's download requests start with; stripping it gives the file's
     * relative path.
     */
    private static final String GUIDE_URL = "https://api.backend.example/guide/";

    /**
     * The guide's own preferences file, which holds dateLastUpdate.
     */
    private SharedPreferences guidePrefs() {
        return app.getSharedPreferences(app.getString(R.string.sharedPreferences_FileName_guide), Context.MODE_PRIVATE);
    }

    /**
     * Starts the download screen and waits for either outcome of its check: the screen offers a
     * new version, or it has already started another activity.
     */
    private DownloadActivity download() throws Exception {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        TextView info = activity.findViewById(R.id.download_text_info);
        waitFor(() -> info.getText().toString().startsWith("Une nouvelle version du guide est disponible.")
                || shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    /**
     * Consumes the next started intent, so each call sees a new one.
     */
    private String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * With the permission and Wi-Fi, Lancer queues three requests, one per guide file. After each
     * one completes, the files sit under the files folder's guide directory, the copies in
     * Downloads are gone, the date is saved, and every row is marked downloaded.
     */
    @Test
    public void firstDownloadFetchesEveryFileThenOpensTheGuide() throws Exception {
        storeUser();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        network(ConnectivityManager.TYPE_WIFI, 0);
        DownloadActivity activity = download();
        TextView submit = activity.findViewById(R.id.download_button_submit);
        assertEquals(View.VISIBLE, submit.getVisibility());
        assertEquals("Lancer", submit.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.download_text_info)).getText().toString().endsWith(" Ko à télécharger."));
        submit.performClick();

        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The loop below assumes the shadow manager numbers requests 0, 1 and 2.
        waitFor(() -> shadowOf(manager).getRequestCount() == 3);
        // The host's part: the download service fetches each file to its destination and reports it.
        for (long id = 0; id < 3; id++) {
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            String relative = shadowOf(request).getUri().toString().substring(GUIDE_URL.length());
            File destination = new File(shadowOf(request).getDestination().getPath());
            // Each request targets the same relative path inside a guide folder of the public
            // Downloads directory.
            assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "guide/" + relative), destination);
            destination.getParentFile().mkdirs();
            try (InputStream in = new URL(backend.baseUrl() + "guide/" + relative).openStream()) {
                Files.copy(in, destination.toPath());
            }
            // The status is set before the broadcast, so a status query made on receipt sees
            // success.
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(GuideActivity.class.getName(), started(activity));
        for (String name : new String[]{"index.html", "pages/produits.html", "img/logo.png"}) {
            assertTrue(name, new File(app.getFilesDir(), "guide/" + name).isFile());
            assertFalse(name, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "guide/" + name).exists());
        }
        assertFalse(guidePrefs().getString("dateLastUpdate", "").isEmpty());
        LiveData<List<GuideUrl>> rows = Injection.provideGuideUrlDataSource(app).getAllGuideUrl();
        rows.observeForever(list -> { });
        waitFor(() -> rows.getValue() != null && rows.getValue().size() == 3);
        for (GuideUrl row : rows.getValue()) assertTrue(row.getUrl(), row.isDownloaded());
    }

    /**
     * A saved date of 2026-12-01 opens the guide at once. An older date offers the download, and
     * cancel still opens the guide. An empty date means no guide yet, so the cancel button reads
     * Quitter and leads to MainActivity.
     */
    @Test
    public void upToDateGuideOpensAtOnceAndQuitReturnsWhereItCameFrom() throws Exception {
        storeUser();
        guidePrefs().edit().putString("dateLastUpdate", "2026-12-01 00:00:00").commit();
        DownloadActivity upToDate = download();
        assertEquals(GuideActivity.class.getName(), started(upToDate));

        guidePrefs().edit().putString("dateLastUpdate", "2026-01-01 00:00:00").commit();
        DownloadActivity later = download();
        later.findViewById(R.id.download_button_cancel).performClick();
        assertEquals(GuideActivity.class.getName(), started(later));

        guidePrefs().edit().putString("dateLastUpdate", "").commit();
        DownloadActivity first = download();
        TextView quit = first.findViewById(R.id.download_button_cancel);
        assertEquals("Quitter", quit.getText().toString());
        quit.performClick();
        assertEquals(MainActivity.class.getName(), started(first));
    }

    /**
     * Without the storage permission, the click shows a toast and requests the permission. On UMTS
     * the click is refused and no request is queued. On LTE three requests are queued and allowed
     * on mobile networks.
     */
    @Test
    public void downloadNeedsThePermissionAndWifiOr4G() throws Exception {
        storeUser();
        DownloadActivity activity = download();
        activity.findViewById(R.id.download_button_submit).performClick();
        assertEquals("Permission requise pour procéder au téléchargement.", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        activity.findViewById(R.id.download_button_submit).performClick();
        assertEquals("Connection internet Wifi ou 4G requise.", ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());

        // On 4G, the downloads may run on the mobile network.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        activity.findViewById(R.id.download_button_submit).performClick();
        waitFor(() -> shadowOf(manager).getRequestCount() == 3);
        // Bit test of the mobile flag within the request's allowed network types.
        assertTrue((shadowOf(shadowOf(manager).getRequest(0)).getAllowedNetworkTypes() & DownloadManager.Request.NETWORK_MOBILE) != 0);
    }

    /**
     * With guide removed from the backend data, the url request fails and the spinner hides. Once
     * guide is restored, a second click queues the files, and three failed completions end in an
     * error message.
     */
    @Test
    public void aFailedUrlRequestCanBeRetriedAndFailedDownloadsAreReported() throws Exception {
        storeUser();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        network(ConnectivityManager.TYPE_WIFI, 0);
        DownloadActivity activity = download();
        View spinner = activity.findViewById(R.id.download_progress_spinner);
        // The removed value is kept so it can be put back unchanged.
        Object guide = backend.data().remove("guide");
        activity.findViewById(R.id.download_button_submit).performClick();
        waitFor(() -> spinner.getVisibility() == View.INVISIBLE);

        backend.data().put("guide", guide);
        activity.findViewById(R.id.download_button_submit).performClick();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor(() -> shadowOf(manager).getRequestCount() == 3);
        for (long id = 0; id < 3; id++) {
            shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        TextView info = activity.findViewById(R.id.download_text_info);
        waitFor(() -> info.getText().toString().startsWith("Erreur lors du téléchargement de la mise à jour."));
    }

    /**
     * GuideActivity loads the guide's index.html from the files folder when it exists. When the
     * file is missing, it clears dateLastUpdate, shows a toast and sends the user back to
     * DownloadActivity.
     */
    @Test
    public void guideShowsItsIndexOrSendsBackToTheDownload() throws Exception {
        File index = new File(app.getFilesDir(), "guide/index.html");
        index.getParentFile().mkdirs();
        Files.copy(new File("stubs/backend/files/guide/index.html").toPath(), index.toPath());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals("file:///" + index.getPath(), shadowOf((WebView) guide.findViewById(R.id.guideWebView)).getLastLoadedUrl());

        index.delete();
        guidePrefs().edit().putString("dateLastUpdate", "2026-12-01 00:00:00").commit();
        GuideActivity missing = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals("", guidePrefs().getString("dateLastUpdate", null));
        assertEquals("Erreur, merci de relancer le téléchargement du guide offline.", ShadowToast.getTextOfLatestToast());
        assertEquals(DownloadActivity.class.getName(), started(missing));
    }
}
