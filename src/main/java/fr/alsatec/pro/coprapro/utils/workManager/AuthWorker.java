/*
 * Background job that, once a Firebase instance-id token is available, sends an authentication
 * check for the last stored user with the app's version name and version code. doWork only
 * registers the token listener, and checkAuth then builds the Rx chain. That chain calls the check
 * API, pairs the reply with the user and hands both to a handler from UserStreams, working on the
 * io scheduler and observing on the main thread. Errors reach handleCheckAuthReturn, which on the
 * check-auth error removes the stored users and posts a notification.
 */
package fr.alsatec.pro.coprapro.utils.workManager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.model.Tuple;
import fr.alsatec.pro.coprapro.model.database.MyDatabase;
import fr.alsatec.pro.coprapro.model.database.repositories.UserDataRepository;
import fr.alsatec.pro.coprapro.security.viewmodel.UserStreams;
import fr.alsatec.pro.coprapro.utils.CustomException;
import fr.alsatec.pro.coprapro.utils.notifications.SimpleNotification;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class AuthWorker extends Worker {

    private static final String TAG = "AuthWorker";

    private final UserDataRepository userDataSource;

    private CompositeDisposable disposable;
    private String api_bd, api_we;
    private String actionCheckAuth;

    public AuthWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        // The three strings read here are passed unchanged as the first three arguments of
        // UserStreams.callCheckAuth.
        this.api_bd = context.getResources().getString(R.string.bd);
        this.api_we = context.getResources().getString(R.string.we);
        this.actionCheckAuth = context.getResources().getString(R.string.actionCheckAuth);

        MyDatabase db = MyDatabase.getInstance(context);
        this.userDataSource = UserDataRepository.getInstance(db.userDao());

        disposable = new CompositeDisposable();
    }

    @NonNull
    @Override
    public Result doWork() {
        // The token arrives asynchronously, so Result.success() is returned as soon as the
        // listener is registered, before checkAuth runs; only the success case has a listener, so
        // a failed token lookup triggers nothing.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this::checkAuth);
        return Result.success();
    }

    private void checkAuth(InstanceIdResult instanceIdResult) {
        String newToken = instanceIdResult.getToken();
        try {
            // Reads the installed package's own info; versionCode is sent as a decimal string, for
            // example 42 becomes "42", next to versionName.
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            String version = packageInfo.versionName;
            int build = packageInfo.versionCode;

            disposable.add(userDataSource.getLastUserRX().toObservable()
                    .flatMap(user -> UserStreams.callCheckAuth(api_bd, api_we, actionCheckAuth, Integer.toString(build), version, newToken, user)
                            .map(result -> new Tuple<>(result, user)))
                    .map(UserStreams.handleCheckAuthReturn(userDataSource))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        Log.i(TAG, "end of check auth");
                    }, error -> {
                        // Only the error message is passed on, so the routing below depends on an
                        // exact string match with CustomException.CHECK_AUTH_ERROR.
                        handleCheckAuthReturn(error.getMessage());
                    }));

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, no request is sent and the exception is only printed.
            e.printStackTrace();
        }
    }

    private void handleCheckAuthReturn(String message) {
        // A null message, such as from an exception built without one, is ignored without any
        // logging.
        if (message != null) {
            if (message.equals(CustomException.CHECK_AUTH_ERROR)) {
                Log.e(TAG, "handleCheckAuthReturn : go to AuthActivity - " + message);
                // This handler runs on the main thread, where Room refuses database work.
                Schedulers.io().scheduleDirect(userDataSource::deleteAllUser);
                // The notification text is the error message itself, posted with id 10.
                SimpleNotification.sendNotifV2(getApplicationContext(), "AlsatecPro", message, 10);
            } else { // Autres erreurs
                Log.e(TAG, "handleCheckAuthReturn : " + message);
            }
        }
    }

}
