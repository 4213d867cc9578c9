/*
 * Picks the first screen by watching the stored user count. At least one user opens the main
 * screen; otherwise the sign-in screen opens. The splash then closes itself so Back does not
 * return to it.
 */
package fr.alsatec.pro.coprapro.launchers;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import fr.alsatec.pro.coprapro.home.MainActivity;
import fr.alsatec.pro.coprapro.model.injections.Injection;
import fr.alsatec.pro.coprapro.security.activity.AuthActivity;
import fr.alsatec.pro.coprapro.security.viewmodel.UserViewModel;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";
    private UserViewModel userViewModel;

    private void configureViewModel() {
        this.userViewModel = ViewModelProviders.of(this, Injection.provideViewModelFactory(this)).get(UserViewModel.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureViewModel();
        // redirection runs once the count query delivers a value, and until then only the splash
        // is shown.
        userViewModel.countUsers().observe(this, this::redirection);
    }

    private void redirection(Integer userCount){
        // A count of 0 goes to the sign-in screen.
        if(userCount > 0){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }else{
            startActivity(new Intent(this, AuthActivity.class));
            finish();
        }
    }
}
