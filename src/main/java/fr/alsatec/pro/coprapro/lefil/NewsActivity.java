/*
 * Shows one news article in a WebView. onCreate restores the saved news_id, binds the views and
 * sets up the toolbar and WebView. It then reads the id from the launching intent and observes
 * that news from the view model. With no internet, every image source in the article HTML is
 * replaced by a bundled placeholder before loading, so the page does not fetch remote images.
 */
package fr.alsatec.pro.coprapro.lefil;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.alsatec.pro.coprapro.R;
import fr.alsatec.pro.coprapro.home.MainActivity;
import fr.alsatec.pro.coprapro.lefil.viewmodel.NewsViewModel;
import fr.alsatec.pro.coprapro.model.entities.News;
import fr.alsatec.pro.coprapro.model.injections.Injection;
import fr.alsatec.pro.coprapro.utils.Network;

import icepick.Icepick;
import icepick.State;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsActivity extends AppCompatActivity {

    private static final String TAG = "NewsActivity";

    private NewsViewModel newsViewModel;

    @BindView(R.id.newsWebView) WebView myWebView;
    @BindView(R.id.main_toolbar)Toolbar toolbar;

    /**
     * 0 means no article is chosen. The value is kept across recreation through
     * onSaveInstanceState and Icepick.restoreInstanceState.
     */
    @State int news_id = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // Must run before handleLogic, so that a restored id is in place when the intent carries
        // no extras.
        Icepick.restoreInstanceState(this, savedInstanceState);

        ButterKnife.bind(this);

        this.newsViewModel = ViewModelProviders.of(this, Injection.provideViewModelFactory(this))
                .get(NewsViewModel.class);

        paramUI();

        handleLogic();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    protected void paramUI() {

        // Toolbar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        myWebView.setClickable(true);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
    }

    private void handleLogic(){
        try{
            // getExtras returns null when the intent has no extras, and the resulting
            // NullPointerException falls back to the restored id. An extras bundle without the key
            // gives 0 from getInt.
            news_id = getIntent().getExtras().getInt("news_id");

        }catch (NullPointerException e){
            if(news_id == 0) {
                Intent intent = new Intent(this, MainActivity.class);
                // If MainActivity is already in the task, every screen above it, this one
                // included, is closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // No news has id 0: its read would give null to updateUi.
                return;
            }
        }

        // updateUi runs again each time the observed news changes while this activity is started.
        newsViewModel.getNews(news_id).observe(this, this::updateUi);
    }

    private void updateUi(News news) {

        if (! Network.isInternet(this)) {
            Document doc = Jsoup.parse(news.getHtmlLong());
            Elements imageElements = doc.select("img[src]");

            // Each img with a src, remote or not, is pointed at htmlImg/default.png in the app
            // assets, so the offline page shows placeholders instead.
            for (Element element: imageElements) {
                element.attr("src", "file:///android_asset/htmlImg/default.png");
            }
            myWebView.loadDataWithBaseURL(null, doc.toString(),"text/html", "UTF-8", null);
        } else {
            myWebView.loadDataWithBaseURL(null, news.getHtmlLong(), "text/html", "UTF-8", null);
        }

    }
}
