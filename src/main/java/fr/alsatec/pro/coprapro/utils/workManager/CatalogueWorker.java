/*
 * Background job that refreshes the stored catalogues for the last stored user's platform. It
 * fetches the catalogue list, compares it with the catalogues already in the database, and writes
 * the resulting sections and articles. It then downloads each article's PDF and image into the
 * app's files folder and runs a final check over the whole article list. doWork blocks until the
 * chain ends, so the returned result reflects the real outcome. A shared-preferences flag decides
 * whether a completion notification is shown.
 */
package fr.alsatec.pro.coprapro.utils.workManager;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.crashlytics.android.Crashlytics;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.catalogue.viewmodel.CatalogueStreams;
import fr.alsatec.pro.coprapro.model.Tuple;
import fr.alsatec.pro.coprapro.model.database.MyDatabase;
import fr.alsatec.pro.coprapro.model.database.repositories.ArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.SectionArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.SectionWithArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.UserDataRepository;
import fr.alsatec.pro.coprapro.utils.CustomSharedPref;
import fr.alsatec.pro.coprapro.utils.notifications.SimpleNotification;

import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class CatalogueWorker extends Worker {

    private static final String TAG = "CatalogueWorker";

    /**
     * Each repository is obtained from MyDatabase.getInstance; sectionArticleDataSource needs both
     * the section and the article DAO.
     */
    private final UserDataRepository userDataSource;
    private final SectionWithArticleDataRepository sectionWithArticleDataSource;
    private final SectionArticleDataRepository sectionArticleDataSource;
    private final ArticleDataRepository articleDataSource;

    private String api_bd, api_we;
    private String actionGetPdf;
    private CustomSharedPref customSharedPref;

    private String pdfDirectory;
    private String downloadDirectory;

    public CatalogueWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        this.api_bd = context.getResources().getString(R.string.bd);
        this.api_we = context.getResources().getString(R.string.we);
        this.actionGetPdf = context.getResources().getString(R.string.actionGetPdf);

        // Both paths point to the same internal files folder: pdfDirectory ends with the separator
        // and goes to compareData, databasePart and checkData, while downloadDirectory has none
        // and goes to the two download steps.
        this.pdfDirectory = context.getFilesDir().getPath() + File.separator;
        this.downloadDirectory = context.getFilesDir().getPath();

        MyDatabase db = MyDatabase.getInstance(context);
        this.userDataSource = UserDataRepository.getInstance(db.userDao());
        this.sectionWithArticleDataSource = SectionWithArticleDataRepository.getInstance(db.sectionWithArticleDao());
        this.sectionArticleDataSource = SectionArticleDataRepository.getInstance(db.sectionDao(), db.articleDao());
        this.articleDataSource = ArticleDataRepository.getInstance(db.articleDao());

        customSharedPref = CustomSharedPref.getInstance(getApplicationContext());
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.e(TAG, "doWork");

        // The API response is paired with the stored catalogues so the comparison sees both. Each
        // article then goes through the PDF download before the image download. toList waits for
        // every article, so checkData runs once on the full list. The chain runs to its end before
        // the result is returned. Errors are logged to Crashlytics and logcat, and ask for a retry.
        try {
            // The last stored user's platform id is the argument of the catalogue request, so the
            // whole chain starts from the user table.
            userDataSource.getLastUserRX()
                .toObservable().flatMap(user -> CatalogueStreams.getCataloguesFromAPI(api_bd, api_we, actionGetPdf, user.getPlateform_id()))
                .flatMap(responseBody -> sectionWithArticleDataSource.getAllCatalogueRX().toObservable()
                        .map(oldCats -> new Tuple<>(oldCats, responseBody)))
                .map(CatalogueStreams.compareData(customSharedPref, pdfDirectory))
                .map(CatalogueStreams.databasePart(sectionArticleDataSource, articleDataSource, pdfDirectory))
                .flatMapIterable(articles -> articles)
                .flatMap(article -> CatalogueStreams.downloadFilePDF(downloadDirectory, article))

                .flatMap(article -> CatalogueStreams.downloadFileIMG(downloadDirectory, article))
                .toList()
                .map(CatalogueStreams.checkData(articleDataSource, pdfDirectory))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> Log.e(TAG, "doOnSubscribe"))
                .doOnError(throwable -> Crashlytics.log(Log.DEBUG, TAG, "error : " + throwable.getMessage()))
                .blockingGet();
            Log.e(TAG, "end of catalogue update");
            // The flag is cleared right after the notification, so a later run notifies again only
            // once something sets it back to true; id 12 differs from the ids used for news (11)
            // and auth (10).
            if(customSharedPref.isCatalogueUpdate()) {
                SimpleNotification.sendNotifV2(getApplicationContext(), "AlsatecPro", "Mise à jour des catalogues terminée.", 12);
                customSharedPref.setCatalogueUpdate(false);
            }
        } catch (Exception error) {
            // blockingGet rethrows the chain's error here; it is written to logcat, after
            // doOnError has already sent it to Crashlytics, and WorkManager is asked to run the
            // job again.
            Log.e(TAG, "error (subscribe): " + error.getMessage());
            return Result.retry();
        }
        // Reached only when the whole chain and the notification step finished without throwing.
        return Result.success();
    }

}
