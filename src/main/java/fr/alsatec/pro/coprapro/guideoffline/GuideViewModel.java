/*
 * Gives callers access to stored GuideUrl records: reads return LiveData straight from
 * GuideUrlDataRepository, while create, update and delete are handed to the injected Executor so
 * they return at once and run off the calling thread.
 */
package fr.alsatec.pro.coprapro.guideoffline;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import fr.alsatec.pro.coprapro.model.database.repositories.GuideUrlDataRepository;
import fr.alsatec.pro.coprapro.model.entities.GuideUrl;

import java.util.List;
import java.util.concurrent.Executor;

public class GuideViewModel extends ViewModel {
    private static final String TAG = "GuideViewModel";
    private final GuideUrlDataRepository guideDataSource;
    private final Executor executor;
    // LiveData
    private LiveData<List<GuideUrl>> guideUrlList;

    public GuideViewModel(GuideUrlDataRepository guideDataSource, Executor executor) {
        this.guideDataSource = guideDataSource;
        this.executor = executor;
    }

    /**
     * Only the first call queries the repository, and later calls return early because
     * guideUrlList is already set.
     */
    public void init() {
        if (guideUrlList != null) {
            return;
        }
        guideUrlList = guideDataSource.getAllGuideUrl();
    }

    public LiveData<GuideUrl> getGuideUrl(int guideUrlId) {
        return guideDataSource.getGuideUrl(guideUrlId);
    }

    public LiveData<GuideUrl> getGuideUrlWithUrl(String url) {
        Log.e(TAG, "Launch getGuideUrlWithUrl");
        return guideDataSource.getGuideUrlWithUrl(url);
    }

    public LiveData<List<GuideUrl>> getAllGuideUrl() {
        Log.e(TAG, "Launch getAllGuideUrl");
        return guideDataSource.getAllGuideUrl();
    }

    public LiveData<List<GuideUrl>> getAllNotDownloadedGuideUrl() {
        Log.e(TAG, "Launch getAllNotDownloadedGuideUrl");
        return guideDataSource.getAllNotDownloadedGuideUrl();
    }

    /**
     * Returns before the insert finishes, so a read made right after may not see the new record
     * yet; the delete and update calls below behave the same way.
     */
    public void createGuideUrl(final GuideUrl guideUrl) {
        executor.execute(() -> guideDataSource.createGuideUrl(guideUrl));
    }

    public void deleteGuideUrl(int guideUrlId) {
        executor.execute(() -> guideDataSource.deleteGuideUrl(guideUrlId));
    }

    public void updateGuideUrl(final GuideUrl guideUrl) {
        executor.execute(() -> {
            guideDataSource.updateGuideUrl(guideUrl);
        });
    }
}
