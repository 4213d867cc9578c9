/*
 * Runs the offline guide update screen. On start it asks the server through GuideStreams whether
 * the guide changed since the date stored in shared preferences, then either opens GuideActivity
 * or offers a download. On submit it reads every GuideUrl row from GuideViewModel, gets the list
 * still to fetch and queues each file with DownloadManager into the public Downloads folder. A
 * broadcast receiver moves each finished file into internal storage and marks its row; when
 * nbDownload reaches zero, the rows left undownloaded decide between storing a new update date and
 * showing an error.
 */
package fr.alsatec.pro.coprapro.guideoffline.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.guideoffline.GuideStreams;
import fr.alsatec.pro.coprapro.guideoffline.GuideViewModel;
import fr.alsatec.pro.coprapro.home.MainActivity;
import fr.alsatec.pro.coprapro.model.entities.GuideUrl;
import fr.alsatec.pro.coprapro.model.entities.User;
import fr.alsatec.pro.coprapro.model.injections.Injection;
import fr.alsatec.pro.coprapro.model.injections.ViewModelFactory;
import fr.alsatec.pro.coprapro.security.viewmodel.UserViewModel;
import fr.alsatec.pro.coprapro.utils.Network;
import fr.alsatec.pro.coprapro.utils.storage.ExternalStorage;
import fr.alsatec.pro.coprapro.utils.storage.Files;

import icepick.Icepick;
import icepick.State;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Checks for and downloads updates of the offline guide - Design pattern MVVM
 */
public class DownloadActivity extends AppCompatActivity {


    /**
     * TAG
     */

    private static final String TAG = "DownloadActivity";

    /**
     * Data Attributes from API EndPoint
     */
    protected String api_bd;
    /**
     * api_bd and api_we are read from string resources in onCreate and passed as the first two
     * arguments of both GuideStreams requests.
     */
    protected String api_we;
    /**
     * Passed to GuideStreams and to GuideUrl's file name and folder helpers when building download
     * targets and move paths.
     */
    protected String baseUrlOfGuide;
    /**
     * Set when no update date is stored, so the guide has never been fetched; it changes the
     * button labels and sends cancel to MainActivity instead of GuideActivity.
     */
    protected boolean isInitNeeded = false;

    /**
     * Data Attributes of Download
     */
    protected String pathDestination;
    /**
     * Every GuideUrl row keyed by its URL, rebuilt on each submit and handed to GuideStreams; for
     * a duplicate URL only the last row is kept.
     */
    protected Map<String, GuideUrl> guideMap;
    /**
     * Downloads still awaited: starts at the list size and drops for each skipped file, each
     * failed download and each handled success; reaching zero triggers the final check.
     */
    @State int nbDownload = 0;
    /**
     * Size of the current batch, used as the progress bar maximum.
     */
    @State int nbFiles = 0;
    /**
     * Successful completions handled so far, used as the progress bar position.
     */
    @State int nbFilesDownloaded = 0;
    /**
     * True from the start of a URL request until the batch ends or the request fails, so a second
     * request cannot start while one runs.
     */
    @State boolean isDownload = false;


    /**
     * Data Attributes of data in SP
     */
    protected SharedPreferences sharedPref;
    protected User user;

    /**
     * UI Attributes
     */
    @BindView(R.id.download_text_info) TextView download_text_info;
    @BindView(R.id.download_text_percentage) TextView download_text_percentage;
    @BindView(R.id.download_text_title) TextView download_text_title;
    @BindView(R.id.download_button_cancel) Button download_button_cancel;
    @BindView(R.id.download_button_submit) Button download_button_submit;
    @BindView(R.id.download_progress_spinner) ProgressBar download_progress_spinner;
    @BindView(R.id.download_progress_percentage) ProgressBar download_progress_percentage;
    @BindView(R.id.main_toolbar) Toolbar toolbar;
    /**
     * Serves as the anchor view for the snackbars.
     */
    @BindView(R.id.drawer_layout) DrawerLayout mDrawer;

    /**
     * Data Attributes of Rx and Software engineering
     */
    protected Disposable disposable;
    /**
     * Obtained when downloads are queued; the receiver queries it to read each finished download.
     */
    private DownloadManager downloadManager;

    /**
     * AAC Attributes
     */
    protected UserViewModel userViewModel;
    protected GuideViewModel guideViewModel;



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
        setContentView(R.layout.activity_download);

        // Restores the four @State counters before anything reads them; on a first start the
        // bundle is null and they keep their defaults.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // Bind activity with butterknife
        ButterKnife.bind(this);

        // Recover value from ressources
        api_bd = this.getResources().getString(R.string.bd);
        api_we = this.getResources().getString(R.string.we);
        // Internal app storage, the root that finished files are moved into.
        pathDestination = this.getFilesDir().getPath();

        baseUrlOfGuide = this.getResources().getString(R.string.baseUrlOfGuide);

        // Init UI
        paramUI();

        // Modification of ViewModel
        configureViewModel();

        // Asks for storage permission up front; the submit handler checks it again before any
        // download.
        ExternalStorage.checkStoragePermissions(this);




        // Check if need to update the guide
        checkIfUpdateIsNeeded();

        // Handle onClick of button submit
        handleButtonSubmit();

        // Handle onClick of button cancel
        handleButtonCancel();
    }

    /**
     * Disposes the pending request so its callbacks no longer update this finished screen.
     */
    public void onDestroy(){
        super.onDestroy();
        disposeWhenDestroy();
        // Disable observer download, if still registered
        unregisterCallbackReturnDownload();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // And restore the instance to Icepick
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    // Back button is disabled on this screen
    @Override
    public void onBackPressed() {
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

    // Init UI
    private void paramUI(){
        // Modify color of progress bar for API >= 22
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Tints the percentage bar only from API 22 up; older versions keep the default color.
            download_progress_percentage.getProgressDrawable().setColorFilter(Color.parseColor("#00347c"), PorterDuff.Mode.SRC_IN);
        }

        // Handle font used (usefull for the loading here)
        Typeface typeface = Typeface.createFromAsset( getAssets(), "fonts/paytone_one.ttf" );
        download_text_title.setTypeface( typeface );

        // Init toolbar
        setSupportActionBar(toolbar);
        // getSupportActionBar may return null, so the title and up arrow are set only when a bar
        // exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    // Handle click on button submit
    private void handleButtonSubmit(){
        // Downloads only start with storage permission and a Wifi or 4G connection. The list
        // observer may deliver more than once, and the isDownload flag in getUrlsForDownload keeps
        // that from starting a second batch.
        this.download_button_submit.setOnClickListener( v -> {

            // If no permission will not start Downloading
            if ( ActivityCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {

                Toast toast = Toast.makeText(this, "Permission requise pour procéder au téléchargement.", Toast.LENGTH_SHORT );
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();

                // Requests the permission again so that a later click can succeed.
                ExternalStorage.checkStoragePermissions( this );

            // Check if internet available else notify user
            } else if( Network.isInternet( this ) && ( (Network.getNetworkClass( this ).equals("Wifi") || Network.getNetworkClass( this ).equals("4G") ) )) {

                // Each delivery of the stored GuideUrl list calls getUrlsForDownload.
                this.guideViewModel.getAllGuideUrl().observe(this,  list ->  {
                    getUrlsForDownload( list );
                });

            }else{
                Toast toast = Toast.makeText(this, "Connection internet Wifi ou 4G requise.", Toast.LENGTH_SHORT );
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }

        });
    }

    // Handle click on button cancel
    private void handleButtonCancel(){
        this.download_button_cancel.setOnClickListener(v -> {
            // With no guide downloaded yet there is nothing to show in GuideActivity, so cancel
            // goes back to MainActivity.
            if ( this.isInitNeeded ){
                startActivity( new Intent( this, MainActivity.class) );
                finish();
            }else{
                startActivity( new Intent( this, GuideActivity.class) );
                finish();
            }
        });
    }


    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //------------------------------------       AAC       ----------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------

    protected void configureViewModel() {
        // Both view models come from the same factory and are initialised here, before the click
        // handlers can use guideViewModel.
        ViewModelFactory mViewModelFactory = Injection.provideViewModelFactory( this );

        this.userViewModel = ViewModelProviders.of( this, mViewModelFactory).get(UserViewModel.class);
        this.userViewModel.init();

        this.guideViewModel = ViewModelProviders.of( this, mViewModelFactory).get(GuideViewModel.class);
        this.guideViewModel.init();
    }



    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //-------------------------------     SOFTWARE ENGINNEERING       ------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------

    protected void disposeWhenDestroy() {
        // The disposable is null before the first request and may already be disposed once a
        // stream has ended.
        if ((disposable != null) && (!disposable.isDisposed())) {
            disposable.dispose();
        }
    }



    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //-------------------------------     METHODS         ----------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------

    protected String getDateLastUpdate(){
        // Also keeps the preferences in sharedPref; returns an empty string when no update date
        // was ever stored.
        sharedPref = this.getSharedPreferences(
                this.getResources().getString(R.string.sharedPreferences_FileName_guide),
                Context.MODE_PRIVATE );

        return sharedPref.getString("dateLastUpdate", "");
    }



    protected void checkIfUpdateIsNeeded(){

        // Disable button by default
        this.download_button_cancel.setVisibility( View.INVISIBLE );
        this.download_button_submit.setVisibility( View.INVISIBLE );

        // Check if dateUpdate is set in local data, if dateUpdate is set (return a
        // date) so we ask to API if we need to update our File
        String dateLastUpdateInSP = getDateLastUpdate();

        // An empty or missing date marks a first launch; GuideActivity clears the date to force
        // this path when its files are missing.
        if ( dateLastUpdateInSP == null ) {
            isInitNeeded = true;
        } else if ( dateLastUpdateInSP.equals("") ){
            isInitNeeded = true;
        }

        if ( isInitNeeded ){
            this.download_button_cancel.setText("Quitter");
            this.download_button_submit.setText("Lancer");
        }

        // If no connection notify the user
        if ( ! Network.isInternet( this )){

            Toast toast;
            // The message differs between first launch and update; only cancel is shown, so the
            // user can leave but not submit.
            if ( isInitNeeded ){
                toast = Toast.makeText(this, "Connexion internet requise pour le premier lancement du guide offline.", Toast.LENGTH_SHORT );
            }else{
                toast = Toast.makeText(this, "Connexion internet requise pour la mise à jour du guide offline.", Toast.LENGTH_SHORT );
            }
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            // And show the cancel button to reach previous activty
            this.download_button_cancel.setVisibility(View.VISIBLE);
        }else{
            // Show spinner while making request API
            this.download_progress_spinner.setVisibility(View.VISIBLE);

            // We ask to API if we need to update our data
            this.disposable = GuideStreams.askIfUpdate(
                    this.api_bd,
                    this.api_we,
                    this.getResources().getString( R.string.actionAskUpdate ),
                    dateLastUpdateInSP
            ).subscribeWith(new DisposableObserver<String>() {

                @Override
                public void onNext(String msgNewVersion) {
                    Log.e(TAG, "On Next -> askIfUpdate ");
                    // The reply is either "0" or a text describing the new version;
                    // handleAskIfUpdateReturn picks the next screen from it.
                    handleAskIfUpdateReturn( msgNewVersion );
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "On Error" + Log.getStackTraceString(e));
                    // A failed request hides the spinner and shows an error; both buttons stay
                    // hidden.
                    updateUIWhenFailed();
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "On Complete !!");
                }
            });
        }
    }


    protected void updateUIWhenStartingHTTPRequest(){
        this.download_progress_spinner.setVisibility( View.VISIBLE );
        // Snackbar looks for a parent from the view it is given, here the drawer layout.
        Snackbar.make(this.mDrawer, "Lancement de la mise à jour en cours.", Snackbar.LENGTH_LONG).show();
    }


    private void updateUIWhenFailed(){
        this.download_progress_spinner.setVisibility( View.INVISIBLE );
        Snackbar.make(this.mDrawer, "Erreur lors de la mise à jour.", Snackbar.LENGTH_LONG).show();
    }


    private void handleAskIfUpdateReturn( String msgNewVersion ){
        // Reply "0" means there is no newer version, so the stored guide opens directly. Any other
        // text is placed before " à télécharger." in the info message and the submit button
        // appears.
        if ( msgNewVersion.equals("0") ) {
            Intent intent = new Intent( this , GuideActivity.class);
            finish();
            startActivity( intent );
        }else{

            // Modify text info
            this.download_text_info.setText( "Une nouvelle version du guide est disponible.\n\n" + msgNewVersion + " à télécharger.");

            // Modify UI to suit next step (possibility to start download)
            this.download_progress_spinner.setVisibility( View.INVISIBLE );
            this.download_button_submit.setVisibility( View.VISIBLE );

        }
    }


    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //-------------------------------     DOWNLOADING STAFF     -----------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------


    private void getUrlsForDownload(List<GuideUrl> allGuideUrl ){

        // Build guideMap with url index
        this.guideMap = new HashMap<>();
        // Keyed by URL so GuideStreams can look up rows by address; for duplicate URLs the last
        // row wins.
        for(GuideUrl guideUrl : allGuideUrl) {
            this.guideMap.put(guideUrl.getUrl(), guideUrl);
        }

        Log.e(TAG, "Launch getUrlsForDownload and removeObserver");

        // Ignores a repeated delivery of the GuideUrl list, or a click, while a batch is already
        // running.
        if ( ! this.isDownload ){

            // Show spinner and notify that the update starts
            updateUIWhenStartingHTTPRequest();

            Log.e(TAG, "No current download go for it");
            // Set before subscribing so that deliveries arriving in the meantime are ignored.
            this.isDownload = true;
            // Sends the stored update date, the destination paths and the URL map; the emitted
            // list of GuideUrl entries to fetch goes to handlingUrlsForDownload.
            this.disposable = GuideStreams.getUrlsForDownload(
                    this.api_bd,
                    this.api_we,
                    this.getResources().getString( R.string.actionGetUrls ),
                    this.getDateLastUpdate(),
                    this.pathDestination,
                    this.baseUrlOfGuide,
                    this.guideViewModel,
                    this.guideMap
            ).subscribeWith(new DisposableObserver<List<GuideUrl>>() {

                @Override
                public void onNext(List<GuideUrl> allUrlsToDownload) {
                    Log.e(TAG, "On Next -> getUrlsForDownload ");
                    handlingUrlsForDownload(allUrlsToDownload);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "On Error" + Log.getStackTraceString(e));
                    updateUIWhenFailed();
                    // No download started, so the user may submit again
                    isDownload = false;
                }

                @Override
                public void onComplete() {
                    Log.e(TAG, "On Complete !!");
                }
            });
        }else{
            Log.e(TAG, "Download is currently happening so do nothing");
        }
    }


    private void handlingUrlsForDownload( List<GuideUrl> allUrlsToDownload ){

        // nbFiles fixes the bar maximum, and nbDownload starts equal to it and counts down as each
        // file is settled; nbFilesDownloaded keeps its current, possibly restored, value.
        this.nbFiles = allUrlsToDownload.size();
        this.nbDownload = this.nbFiles;
        updateProgressBar( nbFilesDownloaded, nbFiles );

        Log.e(TAG, this.nbFiles + " files for download");

        // An empty list means nothing is left to fetch, so the else branch records the update date
        // and opens the guide at once.
        if (this.nbFiles > 0) {

            // The manager and the completion receiver are set up before any request is queued, so
            // no completion broadcast comes before the receiver exists.
            this.downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);

            // register download complete callback
            this.registerReceiver(callbackReturnDownload, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            // Numbers the download titles from 1.
            int indexOfFile = 1;
            for (GuideUrl guideUrl : allUrlsToDownload) {

                Log.e(TAG, "Launch download (in foreach) : " + guideUrl.getUrl() );

                String completeFileName = guideUrl.getCompleteFileName(this.baseUrlOfGuide);
                // Skips any file name that would resolve outside the public Downloads folder, such
                // as one containing "../"; the skipped file comes off nbDownload because no
                // completion will arrive for it.
                if ( ! isInsideFolder( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), completeFileName ) ) {
                    Log.e(TAG, "File name outside of download folder, skipped : " + guideUrl.getUrl() );
                    this.nbDownload--;
                    continue;
                }

                // The URL is the download source; the Downloads-relative file name set below is
                // the target.
                Uri destination = Uri.parse( guideUrl.getUrl() );
                DownloadManager.Request request = new DownloadManager.Request( destination );
                // Wifi or mobile, as the submit check allows
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(false);

                request.setTitle("Téléchargement du fichier " + indexOfFile);
                // The description carries the URL; the receiver reads it back to find the matching
                // GuideUrl row.
                request.setDescription(String.valueOf(guideUrl.getUrl()) );

                request.setVisibleInDownloadsUi(true);
                // Saves the file under the public Downloads folder at the path checked above;
                // handleFinishUpdate later moves it from there.
                request.setDestinationInExternalPublicDir( Environment.DIRECTORY_DOWNLOADS, File.separator + completeFileName );

                // The id returned by enqueue is not kept; completions are matched through the
                // description instead.
                downloadManager.enqueue(request);
                indexOfFile++;
            }
            Log.e(TAG, "Done with downloadManager for all files");
        }else{

            // Store the date of this update in SP
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE).format(Calendar.getInstance().getTime());

            // Same preferences file and key that getDateLastUpdate reads, so the next start
            // compares against this moment; the pattern gives year-month-day
            // hours:minutes:seconds.
            SharedPreferences sharedPref = this.getSharedPreferences(
                    this.getResources().getString(R.string.sharedPreferences_FileName_guide),
                    Context.MODE_PRIVATE );

            // Replace actual dateUpdate with new one
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("dateLastUpdate", timeStamp);
            // commit writes synchronously, so the date is stored before the activity finishes.
            editor.commit();

            // Redirect user to the updated documentation
            Intent intent = new Intent( this , GuideActivity.class);

            finish();
            startActivity(intent);
        }
    }


    // BroadcastReceiver onReceive
    private BroadcastReceiver callbackReturnDownload = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Hides the spinner on every completion broadcast.
            manageProgressBar(View.GONE);
            // Look up the finished download by its id
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // The broadcast carries only the download id, or -1 when absent; status and
            // description come from querying the manager with it.
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(referenceId);

            Cursor cursor = downloadManager.query( query );

            // An empty cursor, for an id the manager does not know, leaves the counters unchanged.
            if ( cursor.moveToFirst() ){

                int columnIndex = cursor.getColumnIndex( DownloadManager.COLUMN_STATUS );
                int status  = cursor.getInt( columnIndex );

                // On success the stored URL is passed on, and handleFinishUpdate updates the
                // counters once the row has loaded.
                if(status == DownloadManager.STATUS_SUCCESSFUL)
                {
                    // The description holds the url of the downloaded file
                    String filename = cursor.getString( cursor.getColumnIndex( DownloadManager.COLUMN_DESCRIPTION ) );

                    handlingFinishDownload( filename );

                }
                // A failed download is counted too, so the end of all downloads is still handled
                else if ( --nbDownload == 0 ) {
                    // The final check reads the rows still not downloaded; a failed file is still
                    // among them, so handlingTerminate shows the error text.
                    guideViewModel.getAllNotDownloadedGuideUrl().observe(DownloadActivity.this, list -> handlingTerminate(list));
                }
            }


            // The cursor is closed on every path after the query.
            cursor.close();
        }
    };

    /**
     * Loads the GuideUrl row for the finished URL from the view model and passes it to
     * handleFinishUpdate each time the observed value arrives.
     */
    public void handlingFinishDownload( String filename ){

        // Retrieve the guide url matching the finished download
        this.guideViewModel.getGuideUrlWithUrl( filename ).observe(this,
                this::handleFinishUpdate
        );

    }

    public void handleFinishUpdate ( GuideUrl guideUrl ){

        // Rows already marked downloaded are ignored, so a repeated delivery for the same row
        // neither moves the file nor counts it twice.
        if( ! guideUrl.isDownloaded() ) {

            String baseUrlOfGuide = this.getResources().getString(R.string.baseUrlOfGuide);
            String pathDestination = this.getFilesDir().getPath();

            // Move File from Download folder to internal folder
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + guideUrl.getFolderDirectories(baseUrlOfGuide) + File.separator;
            // The source is Downloads/<folders>/<name> and the target is <files
            // dir>/<folders>/<name>; both must resolve inside their base folders before anything
            // is moved.
            String fileName = guideUrl.getFileName(baseUrlOfGuide);
            String pathToTmp = pathDestination + File.separator + guideUrl.getFolderDirectories(baseUrlOfGuide) + File.separator;
            String relativeFile = guideUrl.getFolderDirectories(baseUrlOfGuide) + File.separator + fileName;

            if (isInsideFolder(new File(pathDestination), relativeFile)
                    && isInsideFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), relativeFile)) {

                // Files.moveFile takes the source folder, the file name and the target folder.
                Files.moveFile(path, fileName, pathToTmp);

                // Verify if file is present
                File file = new File(pathToTmp + fileName);
                // The row is marked downloaded only if the file exists at the target after the
                // move.
                if (file.isFile()) {

                    Log.i(TAG, "file ok " + file);

                    // Update guideurl data
                    guideUrl.setDownloaded(true);
                    this.guideViewModel.updateGuideUrl(guideUrl);
                }
            } else {
                Log.e(TAG, "File path outside of guide folder : " + relativeFile);
            }

            // The counters move even when the path check or the move fails, and the final check
            // then finds that row still not downloaded. For example, with 4 files the 4th
            // completion leaves nbDownload at 0 and nbFilesDownloaded at 4, which shows 100%.
            this.nbDownload--;
            this.nbFilesDownloaded++;

            updateProgressBar(nbFilesDownloaded, nbFiles);

            if (nbDownload == 0) {
                Log.i(TAG, "All download finish");
                this.guideViewModel.getAllNotDownloadedGuideUrl().observe(this, list -> handlingTerminate(list));
            }
        }

    }


    private void handlingTerminate ( List<GuideUrl> remainingUrl ) {

        // An empty list means every row is downloaded: the receiver is dropped, the update date
        // stored and isDownload reset before the guide opens. Otherwise only the error text is
        // shown.
        if (  remainingUrl.size() == 0) {

            // Disable observer download
            unregisterCallbackReturnDownload();

            updateTextError( "Téléchargement terminé." );

            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE).format(Calendar.getInstance().getTime());

            SharedPreferences sharedPref = this.getSharedPreferences(
                    this.getResources().getString(R.string.sharedPreferences_FileName_guide),
                    Context.MODE_PRIVATE );

            // Store the date of this update in SP
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("dateLastUpdate", timeStamp);
            editor.commit();

            this.isDownload = false;

            changeActivity();

        }else{
            updateTextError( "Erreur lors du téléchargement de la mise à jour.\nMerci d'essayer ultérieurement." );
        }
    }


    private void unregisterCallbackReturnDownload(){
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, as when onDestroy runs after handlingTerminate or without any download; the
        // exception is only logged.
        try {
            unregisterReceiver(callbackReturnDownload);
        }catch (IllegalArgumentException i){
            Log.i(TAG, i.getMessage() );
        }
    }

    public void manageProgressBar( int status ){
        // Takes a View visibility constant such as View.GONE.
        this.download_progress_spinner.setVisibility(status);
    }

    // Check that a relative path resolves inside the given folder
    private static boolean isInsideFolder( File base, String relativePath ){
        // Canonical paths resolve "." and ".." segments and symbolic links. With base /x/Download,
        // "guide/a.html" gives /x/Download/guide/a.html and is accepted, while "../a.html" gives
        // /x/a.html and is rejected. Adding the separator also rejects a sibling such as
        // /x/Downloads2.
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, relativePath).getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside.
            return false;
        }
    }

    public void updateTextError( String text ){
        this.download_text_info.setText( text );
    }

    // Update progress bar during download
    public void updateProgressBar(int current, int numberOfFiles) {
        // For example, 3 of 8 sets position 3 and maximum 8, and the text shows 300/8 = 37% with
        // integer division.
        this.download_progress_percentage.setProgress( current);
        this.download_progress_percentage.setMax( numberOfFiles );
        this.download_progress_percentage.setVisibility( View.VISIBLE );

        // No percentage is written for an empty batch, which also avoids a division by zero.
        if (numberOfFiles > 0 ){
            String percentage = "\n" + (current * 100) / numberOfFiles + "%";
            this.download_text_percentage.setText(percentage);
        }
    }

    public void changeActivity(){

        // Redirect user to the guide documentation
        Intent intent = new Intent( this , GuideActivity.class);

        // Finishing the download screen means that returning from the guide does not come back
        // here.
        finish();
        startActivity( intent );
    }



}
