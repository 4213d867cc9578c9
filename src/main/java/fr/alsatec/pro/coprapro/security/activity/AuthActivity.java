/*
 * Runs the login screen. onCreate binds the views, gets a UserViewModel and a
 * SectionWithArticleViewModel from one factory, and observes the user view model's error, loading
 * and finish LiveData. A tap on submit fetches the Firebase instance token, subscribes to the app
 * topic and asks the view model to authenticate and send the token. When isFinish becomes true,
 * handleEndOfAuth queues three periodic workers and replaces this screen with MainActivity. On the
 * first launch, the catalogue load also starts on a background thread, and an intent extra can
 * trigger a delayed user deletion.
 */
package fr.alsatec.pro.coprapro.security.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.catalogue.viewmodel.SectionWithArticleViewModel;
import fr.alsatec.pro.coprapro.home.MainActivity;
import fr.alsatec.pro.coprapro.model.injections.Injection;
import fr.alsatec.pro.coprapro.model.injections.ViewModelFactory;
import fr.alsatec.pro.coprapro.security.viewmodel.UserViewModel;
import fr.alsatec.pro.coprapro.utils.workManager.AuthWorker;
import fr.alsatec.pro.coprapro.utils.workManager.CatalogueWorker;
import fr.alsatec.pro.coprapro.utils.workManager.LeFilWorker;

import java.util.concurrent.TimeUnit;

/**
 * Activité de gestion de connexion d'un utilisateur.
 */
public class AuthActivity extends AppCompatActivity {

    private static final String TAG = "AuthActivity";

    @BindView(R.id.login_button_submit) Button buttonSubmit;

    @BindView(R.id.login_button_forgot) TextView textReturn;

    @BindView(R.id.login_edit_login) EditText loginEdit;

    @BindView(R.id.login_edit_password) EditText passwordEdit;

    @BindView(R.id.login_progress_async) ProgressBar progress;

    @BindView(R.id.login_layout) LinearLayout layout;

    private UserViewModel userViewModel;

    private SectionWithArticleViewModel sectionWithArticleViewModel;

    /**
     * Caches the answer of isFirstTime. It is a Boolean object so that null can mean the
     * preference has not been read yet.
     */
    private Boolean firstTime = null;

    //region LIFE & DIE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_v2);
        ButterKnife.bind(this);
        // ViewModelProviders keeps view models across configuration changes, so the factory's
        // create runs only when no stored instance exists for this activity.
        ViewModelFactory factory = Injection.provideViewModelFactory(this);
        userViewModel = ViewModelProviders.of(this, factory).get(UserViewModel.class);
        sectionWithArticleViewModel = ViewModelProviders.of(this, factory).get(SectionWithArticleViewModel.class);

        // These observers are bound to the activity lifecycle: they receive values only while it
        // is started and are removed when it is destroyed.
        this.userViewModel.errorMessage.observe(this, this::updateErrorMessage);
        this.userViewModel.isLoading.observe(this, this::updateLoading);
        this.userViewModel.isFinish.observe(this, this::handleEndOfAuth);
        handlingButtonSubmit();
        handleButtonReturn();
        handleIntentDeleteUser();

        // Runs on a plain thread rather than on the view model executor. Because isFirstTime has
        // already written false, a later launch will not repeat this, even if the load does not
        // finish.
        if(isFirstTime()){
            Thread t = new Thread() {
                @Override
                public void run() {
                    sectionWithArticleViewModel.initCatalogues(getApplicationContext());
                }
            };
            t.start();
        }
    }

    /**
     * Reads "firstTime" from the "first_time" preferences, which defaults to true. When it is
     * true, false is written at once with commit, so the next activity instance reads false, while
     * this instance keeps answering true through the cached field. For example, on a fresh install
     * the first call returns true and stores false, a second call in the same activity returns
     * true again, and a new activity returns false.
     */
    private boolean isFirstTime(){
        if (firstTime == null) {
            SharedPreferences sharedPreferences = getSharedPreferences("first_time", MODE_PRIVATE);
            firstTime = sharedPreferences.getBoolean("firstTime", true);
            if (firstTime) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("firstTime", false);
                editor.commit();
            }
        }
        return firstTime;
    }


    /*
     * Gère le click sur le bouton. Redirige vers l'activité de régénération de mot de passe.
     */
    private void handleButtonReturn(){
        this.textReturn.setOnClickListener(view -> {

            Intent intent = new Intent(this, ForgotActivity.class);
            startActivity(intent);

        });
    }

    /*
     * Gère le click sur le bouton de connexion. Récupère le token Firebase, s'abonne au topic de
     * l'application puis lance l'authentification.
     */
    private void handlingButtonSubmit(){

        this.buttonSubmit.setOnClickListener(view -> {
            String login = this.loginEdit.getText().toString();
            String password = this.passwordEdit.getText().toString();

            // Only strings that are exactly empty are rejected; a login of spaces still goes on to
            // authentication.
            if(login.equals("") || password.equals("")){

                Toast toast = Toast.makeText(this,"Identifiant ou mot de passe vides.",Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                toast.show();

            }
            else{

                // Only a success listener is attached, so when the token cannot be obtained,
                // nothing further happens for this tap.
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {

                    String newToken = instanceIdResult.getToken();

                    try {
                        PackageManager pm = this.getPackageManager();
                        // Looks up this app's own package to send its versionName with the token.
                        // If that lookup throws, the stack trace is printed and authentication is
                        // not started.
                        PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
                        String version_app = pi.versionName;

                        // The topic subscription runs on its own: its result is only logged, and
                        // the authentication call below does not wait for it.
                        FirebaseMessaging.getInstance().subscribeToTopic(this.getResources().getString(R.string.applicationTopic)).addOnCompleteListener(task -> {
                            if (task.isSuccessful()) Log.d(TAG, "success subscribeToTopic : " + this.getResources().getString(R.string.applicationTopic));
                            else Log.d(TAG, "failed subscribeToTopic : " + this.getResources().getString(R.string.applicationTopic));
                        });

                        // Action d'authentification et d'envoi du token.
                        this.userViewModel.authUserAndSendToken(
                                this.getResources().getString(R.string.bd),
                                this.getResources().getString(R.string.we),
                                this.getResources().getString(R.string.actionGetAuth),
                                login,
                                password,
                                this.getResources().getString(R.string.actionSendToken),
                                newToken,
                                version_app
                        );

                    } catch (PackageManager.NameNotFoundException e) {
                        // Reached only when the package lookup fails; neither the topic
                        // subscription nor authentication has been started by then.
                        e.printStackTrace();
                    }

                });

            }

        });

    }
    //endregion

    // --------------------------------------------------------------------------------------------------------
    // Supprime, après un court délai, l'utilisateur dont l'id est transmis dans l'extra "deleteUser".
    // --------------------------------------------------------------------------------------------------------
    protected void handleIntentDeleteUser(){
        // Any launch intent that has extras starts this. Bundle.getInt returns 0 when "deleteUser"
        // is absent, so deleteUser(0) is still called in that case.
        Log.i(TAG,"handleIntentDeleteUser");
        Intent intent = getIntent();
        if (intent.getExtras() != null){

            try{

                int user_id = intent.getExtras().getInt("deleteUser");
                // Waits 2 s on a separate thread and then calls deleteUser off the main thread; an
                // interruption during the wait skips the deletion.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(2000);
                            userViewModel.deleteUser(user_id);
                        }
                        catch(InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                t.start();

            }
            catch (Exception e){
            }

        }

    }

    /**
     * Hides the progress bar first, so a failure does not leave the spinner running behind the
     * Snackbar anchored to the root layout.
     */
    protected void updateErrorMessage(String message){

        this.progress.setVisibility(View.GONE);
        Snackbar.make(layout, message, Snackbar.LENGTH_LONG).show();

    }

    protected void updateLoading(Boolean isLoading){

        if (isLoading){ this.progress.setVisibility(View.VISIBLE); }
        else{ this.progress.setVisibility(View.GONE); }

    }

    /**
     * A false value is ignored, so only a finished authentication schedules work and leaves this
     * screen.
     */
    protected void handleEndOfAuth(Boolean isFinished){

        // Each request is queued once, under its worker's name: a later login keeps the one queued.
        // All three requests need a network that is not roaming. Auth repeats every 12 h with a 1
        // h flex window, so it runs in the last hour of each period. The other two repeat every 12
        // h.
        if (isFinished){

            // Contraint à réutiliser dans les requêtes.
            Constraints.Builder constraint = new Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_ROAMING);

            // Requête authentification
            PeriodicWorkRequest authAuthenticationRequest = new PeriodicWorkRequest.Builder(AuthWorker.class,12, TimeUnit.HOURS
                    ,1,TimeUnit.HOURS).setConstraints(constraint.build()).build();

            // Requête LeFil
            PeriodicWorkRequest lefilRequest = new PeriodicWorkRequest.Builder(LeFilWorker.class,12,
                    TimeUnit.HOURS).setConstraints(constraint.build()).build();

            // Requête Catalogue
            PeriodicWorkRequest catalogueRequest = new PeriodicWorkRequest.Builder(CatalogueWorker.class,12,
                    TimeUnit.HOURS).setConstraints(constraint.build()).build();

            // Only the auth request is held back, by 20 s on its own thread; this thread keeps
            // running after finish(), because it captures the request and not the views.
            Thread t = new Thread(){
                @Override
                public void run() {
                    try {
                        sleep(20000);
                        WorkManager.getInstance().enqueueUniquePeriodicWork(AuthWorker.class.getName(), ExistingPeriodicWorkPolicy.KEEP, authAuthenticationRequest);
                    }catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };

            t.start();
            // These two requests are enqueued at once, so they are queued before the delayed auth
            // request.
            WorkManager.getInstance().enqueueUniquePeriodicWork(LeFilWorker.class.getName(), ExistingPeriodicWorkPolicy.KEEP, lefilRequest);
            WorkManager.getInstance().enqueueUniquePeriodicWork(CatalogueWorker.class.getName(), ExistingPeriodicWorkPolicy.KEEP, catalogueRequest);

            // Ouverture de l'activité MainActivity
            Intent intent = new Intent(this, MainActivity.class);
            // Finishing before startActivity takes the login screen off the back stack, so
            // pressing back in MainActivity does not return here.
            finish();
            startActivity(intent);

        }

    }

}
