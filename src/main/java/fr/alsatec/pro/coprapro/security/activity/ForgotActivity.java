/*
 * Runs the password reset screen. The submit button checks that the email is not empty and that a
 * network is present, then userForgot calls UserStreams.userForgot with api_bd, api_we, the forgot
 * action and the email, and watches the result with a DisposableObserver that updates the progress
 * bar and shows toasts. The subscription is kept in a field so that a new request or onDestroy can
 * dispose of it. The return button goes back to AuthActivity.
 */
package fr.alsatec.pro.coprapro.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.security.viewmodel.UserStreams;
import fr.alsatec.pro.coprapro.utils.Network;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Activité de gestion de la régénération des mots de passe.
 */

public class ForgotActivity extends AppCompatActivity {

    private static final String TAG = "ForgotActivity";

    @BindView(R.id.forgot_edit_email) EditText emailEdit;

    @BindView(R.id.forgot_button_submit) Button forgotPassword;

    @BindView(R.id.forgot_button_return) TextView returnLogin;

    @BindView(R.id.forgot_progress_async) ProgressBar progress;

    @BindView(R.id.main_toolbar) Toolbar main_toolbar;

    private Disposable disposable; // Abonnement à la requête rx en cours.

    /**
     * Read once from resources in onCreate and reused for each request.
     */
    private String api_bd;
    private String api_we;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_v2);
        ButterKnife.bind(this);

        this.api_bd = getResources().getString(R.string.bd);
        this.api_we = getResources().getString(R.string.we);

        handleButtonSubmit();
        handleButtonReturn();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops the observer from being called after the activity has been
        // destroyed.
        disposeWhenDestroy();
    }

    protected void handleButtonSubmit(){

        this.forgotPassword.setOnClickListener(view -> {
            String email = this.emailEdit.getText().toString();

            if (email.equals("")){

                Toast toast=Toast.makeText(this,"Email vide.",Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                toast.show();

            }
            else{
                // Connectivity is checked only at the moment of the tap; a connection lost
                // afterwards shows up through onError.
                if (!Network.isInternet(this)) {
                    Toast toast=Toast.makeText(this,"Connexion internet requise.",Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                    toast.show();
                }
                else{
                    this.userForgot(email);
                }
            }

        });

    }

    protected void handleButtonReturn(){

        this.returnLogin.setOnClickListener(view -> {


            // The current screen is finished, then a new AuthActivity is started; its intent has
            // no extras, so handleIntentDeleteUser deletes nothing.
            Intent intent = new Intent(this, AuthActivity.class);
            finish();
            startActivity(intent);

        });

    }

    //region HTTP REQUEST
    private void userForgot(String email){

        // The progress bar is shown before the request is sent; only onNext and onError hide it
        // again.
        this.updateUIWhenStartingHTTPRequest();

        // A request still running is dropped for this one.
        disposeWhenDestroy();
        // Keeping the Disposable lets the next call or onDestroy cancel the request and stop
        // further callbacks.
        this.disposable = UserStreams.userForgot(
                this.api_bd,
                this.api_we,
                this.getResources().getString(R.string.actionForgotAuth),
                email
        ).
                subscribeWith(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody response) {

                        Log.e(TAG, "On Next -> for authUserAndSendToken ");
                        // response.string() reads and consumes the body. If reading fails, the
                        // error is only printed and the success message is still shown.
                        try { Log.e(TAG, "Response " + response.string()); } catch (IOException e) { e.printStackTrace(); }
                        updateUIWhenSuccess();

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "On Error" + Log.getStackTraceString(e));
                        updateUIWhenFailed();
                    }

                    @Override
                    public void onComplete() {
                        // Only logs; when the stream completes without any onNext, the progress
                        // bar stays visible.
                        Log.e(TAG, "On Complete !!");
                    }
                });
    }
    //endregion

    //region DISPOSE
    private void disposeWhenDestroy(){
        // The null check covers the time before the first request, and isDisposed avoids disposing
        // of the same subscription twice.
        if(this.disposable != null && !this.disposable.isDisposed()) this.disposable.dispose();
    }
    //endregion

    //region UPDATE UI
    private void updateUIWhenFailed(){

        this.progress.setVisibility(View.GONE);
        Toast.makeText(this,"Erreur lors de l\'identification.",Toast.LENGTH_LONG).show();

    }

    private void updateUIWhenStartingHTTPRequest(){

        this.progress.setVisibility(View.VISIBLE);

    }

    private void updateUIWhenSuccess(){

        this.progress.setVisibility(View.GONE);
        Toast toast = Toast.makeText(this,"Vous devriez recevoir un email avec vos identifiants.",Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
        toast.show();

    }
    //endregion

}
