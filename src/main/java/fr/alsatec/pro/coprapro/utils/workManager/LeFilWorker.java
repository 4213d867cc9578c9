/*
 * Background job that refreshes the stored news for the last stored user's platform. It requests
 * the news list, compares it with the news already in the database, and passes the list through
 * deleteNews. Each remaining item is then downloaded and saved with createOrUpdateNews. doWork
 * blocks on the chain, so its result reports whether the whole update completed, and a
 * shared-preferences flag controls a completion notification.
 */
package fr.alsatec.pro.coprapro.utils.workManager;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.crashlytics.android.Crashlytics;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.lefil.viewmodel.NewsStreams;
import fr.alsatec.pro.coprapro.model.Tuple;
import fr.alsatec.pro.coprapro.model.database.MyDatabase;
import fr.alsatec.pro.coprapro.model.database.repositories.NewsDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.UserDataRepository;
import fr.alsatec.pro.coprapro.utils.CustomSharedPref;
import fr.alsatec.pro.coprapro.utils.notifications.SimpleNotification;

import io.reactivex.schedulers.Schedulers;

public class LeFilWorker extends Worker {

    private static final String TAG = "LeFilWorker";

    private final UserDataRepository userDataSource;
    private final NewsDataRepository newsDataSource;

    private String api_bd, api_we;
    private CustomSharedPref customSharedPref;

    private String actionGetNews;
    private String actionDownloadNews;

    public LeFilWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        this.api_bd = context.getResources().getString(R.string.bd);
        this.api_we = context.getResources().getString(R.string.we);

        // actionGetNews is passed to getListNews and actionDownloadNews to the per-item getNews
        // call, each together with api_bd and api_we.
        this.actionGetNews = context.getResources().getString(R.string.actionGetNews);
        this.actionDownloadNews = context.getResources().getString(R.string.actionDownloadNews);

        MyDatabase db = MyDatabase.getInstance(context);
        this.userDataSource = UserDataRepository.getInstance(db.userDao());
        this.newsDataSource = NewsDataRepository.getInstance(db.newsDao());

        // The shared-preferences helper is passed to checkIfNewsUpdate and read again after the
        // chain for the notification flag.
        customSharedPref = CustomSharedPref.getInstance(getApplicationContext());

    }

    @NonNull
    @Override
    public Result doWork() {
        // The chain runs to its end before the result is returned; an error raised inside it lands
        // in this catch and asks for a retry.
        try {
            // Stored news is paired with the fresh list for checkIfNewsUpdate. deleteNews runs
            // before the per-item downloads, and toList collects every saved item before the
            // notification.
            userDataSource.getLastUserRX().toObservable()
                    .flatMap(user -> NewsStreams.getListNews(api_bd, api_we, actionGetNews, user.getPlateform_id()))
                    .flatMap(newsListNew -> newsDataSource.getAllNewsRX().toObservable()
                            .map(newsListOld -> new Tuple<>(newsListOld, newsListNew)))
                    .map(NewsStreams.checkIfNewsUpdate(customSharedPref))
                    .map(NewsStreams.deleteNews(newsDataSource))
                    .flatMapIterable(newsList -> newsList)
                    .flatMap(news -> NewsStreams.getNews(api_bd, api_we, actionDownloadNews, news))
                    .map(news -> NewsStreams.createOrUpdateNews(news, newsDataSource))
                    .toList()
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> Log.e(TAG, "doOnSubscribe"))
                    .doOnError(th -> Crashlytics.log(Log.DEBUG, TAG, "error : " + th.getMessage()))
                    .blockingGet();
            // Reached only after a complete update; a failed one keeps the flag for the retry.
            Log.e(TAG, "end of news update");
            // The flag is checked only after the chain; clearing it after notification id 11 means
            // the next run stays silent unless the flag is set to true again.
            if(customSharedPref.isLeFilUpdate()) {
                SimpleNotification.sendNotifV2(getApplicationContext(), "AlsatecPro", "Mise à jour des news terminée.", 11);
                customSharedPref.setLeFilUpdate(false);
            }
        } catch (Exception e) {
            // Failures are logged to Crashlytics only, not to logcat, so an error from the chain
            // appears there twice, once from doOnError and once here.
            Crashlytics.log(Log.DEBUG, TAG, "error catch : " + e.getMessage());
            return Result.retry();
        }
        // Success requires the full chain and the notification step to finish without an
        // exception.
        return Result.success();
    }
}
