/*
 * Shows the offline guide stored at <files dir>/guide/index.html in a WebView. onCreate binds the
 * views and sets up the toolbar and WebView, then handleLogic either loads the page or, when the
 * file is missing, clears the stored update date and sends the user back to DownloadActivity,
 * which then treats the run as a first launch.
 */
package fr.alsatec.pro.coprapro.guideoffline.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.model.entities.User;

import java.io.File;

/**
 * Displays the downloaded offline guide in a WebView
 */
public class GuideActivity extends AppCompatActivity {


    /**
     * TAG
     */

    private static final String TAG = "GuideActivity";

    /**
     * Data Attributes of data in SP
     */
    protected User user;

    /**
     * UI Attributes
     */
    @BindView(R.id.guideWebView) WebView myWebView;
    /**
     * Looked up with findViewById in onCreate rather than through ButterKnife.
     */
    protected Toolbar toolbar;

    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //-------------------------------     CYCLE LIFE         --------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // Bind activity with butterknife
        ButterKnife.bind(this);

        this.toolbar = findViewById( R.id.main_toolbar);

        paramToolbar();

        paramWebView();

        // Redirect user depending the case
        handleLogic();
    }


    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //------------------------------       CONFIGURE INIT       -----------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------

    // Manage the toolbar
    protected void paramToolbar(){

        setSupportActionBar( this.toolbar );

        // The title is blanked and the up arrow shown only when an action bar exists.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void paramWebView(){

        // Configure the WebView
        this.myWebView.setClickable(true);

        WebSettings webSettings = this.myWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        // JavaScript, DOM storage and the application cache are enabled for the local guide pages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);

    }

    private void handleLogic(){

        String pathDestination = this.getFilesDir().getPath();
        // The entry page sits in the same internal files directory that DownloadActivity moves
        // finished downloads into.
        String filePath = pathDestination + File.separator + "guide" + File.separator + "index.html";

        // Verify if file is present
        // otherwise reset dateupdate in SP to updated doc
        File file = new File( filePath );
        if( file.exists() ){
            Log.i( TAG, "file ok "+ file );
        }else{
            Log.e( TAG, "error file not found -> reset dateUpdate");

            // DownloadActivity reads an empty date as a first launch, so the whole guide is
            // fetched again; commit writes it before the restart.
            this.getSharedPreferences(
                    this.getResources().getString(R.string.sharedPreferences_FileName_guide),
                    Context.MODE_PRIVATE )
                    .edit()
                    .putString("dateLastUpdate", "")
                    .commit();

            Toast toast = Toast.makeText(this, "Erreur, merci de relancer le téléchargement du guide offline.", Toast.LENGTH_LONG );
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();

            // And restart DownloadActivity to re-update file
            Intent intent = new Intent( this , DownloadActivity.class);
            finish();
            startActivity( intent );
            // Returns so the WebView is never pointed at the missing file.
            return;
        }

        // Loads the local entry page from its absolute path.
        this.myWebView.loadUrl("file:///" + file);

        // Set WebViewClient
        WebViewClient webViewClient  = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i( TAG, url);
                // Every link opens inside this same WebView; returning true tells the WebView that
                // the app handled the navigation itself.
                myWebView.loadUrl( url);
                return true;
            }
        };

        this.myWebView.setWebViewClient( webViewClient );
    }

}
