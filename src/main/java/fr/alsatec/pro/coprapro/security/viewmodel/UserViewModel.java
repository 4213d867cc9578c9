/*
 * Holds login state for the UI: currentUser exposes the last stored user from the repository, and
 * the MutableLiveData fields report loading, success and error messages. authUserAndSendToken runs
 * the login and token requests on io, delivers results on the main thread and keeps the
 * subscription in a CompositeDisposable that onCleared disposes. deleteUser runs on the injected
 * executor.
 */
package fr.alsatec.pro.coprapro.security.viewmodel;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import fr.alsatec.pro.coprapro.model.database.repositories.UserDataRepository;
import fr.alsatec.pro.coprapro.model.entities.User;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;

public class UserViewModel extends ViewModel {

    private static final String TAG = "UserViewModel";

    // LiveData
    public LiveData<User> currentUser;

    // Repository
    private final UserDataRepository userDataSource;

    // Variable pour gérer le multithreading
    private final Executor executor;

    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>(); // GESTION LOADER
    public MutableLiveData<String> errorMessage = new MutableLiveData<>(); // GESTION MESSAGE ERREUR SUITE A OPTION AUTHUSER
    public MutableLiveData<Boolean> isFinish = new MutableLiveData<>(); //GESTION DE LA FINITION
    public MutableLiveData<String> authError = new MutableLiveData<>(); //GESTION DE LA FINITION DE LA VERIFICATION D'AUTH

    private CompositeDisposable disposable;

    public UserViewModel(UserDataRepository userDataSource, Executor executor) {
        this.userDataSource = userDataSource;
        this.executor = executor;
        disposable = new CompositeDisposable();
        // Run from the constructor, so currentUser is set before any observer reads it.
        init();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    public void init() {
        // A later call keeps the existing LiveData instead of querying the repository again.
        if (this.currentUser != null) {
            return;
        }
        currentUser = userDataSource.getLastUser();
    }

    public void authUserAndSendToken(String bd, String appName, String usJson, String login, String passwordStr, String usJsonSend, String tokenMaster, String version) {
        // Must be called on the main thread, since doOnSubscribe sets isLoading with setValue on
        // the subscribing thread. Success sets isFinish; a failure in any step sets errorMessage
        // and clears isLoading.
        disposable.add(UserStreams.callAuthUser(bd, appName, usJson, login, passwordStr)
                .map(UserStreams.handleAuthReturn(userDataSource))
                .flatMap(user -> UserStreams.callSendToken(bd, appName, usJsonSend, tokenMaster, version, user))
                .map(UserStreams.handleTokenReturn())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> isLoading.setValue(true))
                .subscribe(user -> {
                    //Si on à tout résussi
                    isFinish.setValue(true);
                }, e -> {
                    //Si une erreur c'est produite
                    if(e != null) {
                        // Only this exact host-resolution message is mapped to the French
                        // "internet required" text; any other message is shown as it stands.
                        if("Unable to resolve host \"api.backend.example\": No address associated with hostname".equals(e.getMessage())) {
                            errorMessage.setValue("Connexion internet requise.");
                        } else {
                            errorMessage.setValue(e.getMessage());
                        }
                        Log.e(TAG, "error in subscribe " + e.getMessage());
                    }
                    isLoading.setValue(false);
                }));
    }

    public User getUser() {
        // Returns null while the LiveData holds no value yet.
        return currentUser.getValue();
    }

    public LiveData<Integer> countUsers() {
        return userDataSource.countUsers();
    }

    public void deleteUser(int userId) {
        // The delete runs on the executor, so this method returns before the row is removed.
        executor.execute(() -> {
            userDataSource.deleteUser(userId);
        });
    }
}
