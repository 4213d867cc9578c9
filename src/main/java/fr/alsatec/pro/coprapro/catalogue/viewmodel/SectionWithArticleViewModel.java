/*
 * Holds the UI state of the catalogue screen: a LiveData of sections with their articles read from
 * the repository, plus loading and error flags. It starts the work defined in CatalogueStreams.
 * getAndUpdateCatalogues chains the whole sync, from fetching the catalogue to checking downloaded
 * files. Every subscription goes into one CompositeDisposable that onCleared disposes.
 */
package fr.alsatec.pro.coprapro.catalogue.viewmodel;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import fr.alsatec.pro.coprapro.model.Tuple;
import fr.alsatec.pro.coprapro.model.database.repositories.ArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.SectionArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.SectionWithArticleDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.UserDataRepository;
import fr.alsatec.pro.coprapro.model.entities.SectionWithArticle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SectionWithArticleViewModel extends ViewModel {

    private static final String TAG = "SectionWithArticleViewM";

    public LiveData<List<SectionWithArticle>> sectionWithArticles;

    /**
     * Set to true when a sync subscribes and back to false when it succeeds or fails. errorMessage
     * gets a fixed French text on failure only and is not cleared here.
     */
    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    public MutableLiveData<String> errorMessage = new MutableLiveData<>();

    private final UserDataRepository userDataSource;
    private final SectionWithArticleDataRepository sectionWithArticleDataSource;
    private final SectionArticleDataRepository sectionArticleDataSource;
    private final ArticleDataRepository articleDataSource;

    /**
     * Collects all subscriptions so onCleared can stop every running sync in one call.
     */
    private CompositeDisposable disposable;

    public SectionWithArticleViewModel(UserDataRepository userDataSource, SectionWithArticleDataRepository sectionWithArticleDataSource, SectionArticleDataRepository sectionArticleDataSource, ArticleDataRepository articleDataSource) {
        this.userDataSource = userDataSource;
        this.sectionWithArticleDataSource = sectionWithArticleDataSource;
        this.sectionArticleDataSource = sectionArticleDataSource;
        this.articleDataSource = articleDataSource;

        disposable = new CompositeDisposable();
        if (sectionWithArticles == null) {
            sectionWithArticles = this.sectionWithArticleDataSource.getSectionsWithArticles();
        }
    }

    public List<SectionWithArticle> getAllObj(){
        // LiveData.getValue returns null until a value has been set.
        return sectionWithArticles.getValue();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Log.e(TAG, "onCleared");
        // Disposing cancels any sync still running, so its later steps and LiveData updates do not
        // run.
        disposable.dispose();
    }

    public void initCatalogues(Context context) {
        // initCatalogues has finished its work before this add, so the Disposable added here
        // controls nothing.
        disposable.add(CatalogueStreams.initCatalogues(context,sectionArticleDataSource,articleDataSource));
    }

    /**
     * bd, we and the action go to the API. pdfDirectory is where
     * compareData, databasePart and checkData look for files; downloadDirectory is where downloads
     * are written.
     */
    public void getAndUpdateCatalogues(String bd, String we, String action, String pdfDirectory, String downloadDirectory) {
        // The last stored user supplies the platform id for the API call, and the response is
        // paired with the stored catalogue. Then come compareData, databasePart, one PDF and one
        // image download per article, toList and checkData. flatMap does not keep order, so
        // downloads may complete in any order. compareData gets a null CustomSharedPref, so no
        // catalogue-update flag is set here. Work runs on the io scheduler and results come back
        // on the main thread, where setValue must be called.
        disposable.add(
            userDataSource.getLastUserRX().toObservable()
                .flatMap(user -> CatalogueStreams.getCataloguesFromAPI(
                    bd,we,action,user.getPlateform_id()))
                .flatMap(json -> sectionWithArticleDataSource.getAllCatalogueRX().toObservable().map(articles -> new Tuple<>(articles,json)))
                .map(CatalogueStreams.compareData(null, pdfDirectory))
                .map(CatalogueStreams.databasePart(sectionArticleDataSource, articleDataSource,pdfDirectory))
                .flatMapIterable(list -> list)
                .flatMap(article -> CatalogueStreams.downloadFilePDF(downloadDirectory, article))
                .flatMap(article -> CatalogueStreams.downloadFileIMG(downloadDirectory, article))
                .toList()
                .map(CatalogueStreams.checkData(articleDataSource,pdfDirectory))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> isLoading.setValue(true))
                .doOnError(err -> {
                    // Reached by errors the stages don't swallow, such as a request timeout, a
                    // failed download or a JSON failure rethrown by compareData.
                    isLoading.setValue(false);
                    errorMessage.setValue("Erreur lors de la mise à jour.");
                })
                .doOnSuccess(result -> {
                    isLoading.setValue(false);
                })
                .subscribe((list, err) -> Log.i(TAG, "stream"))
        );
    }
}
