/*
 * Gives the UI the stored news as LiveData and runs a sync with the server, reporting progress and
 * failure through isLoading and errorMessage. A sync reads the last user for its platform id,
 * requests the news list, pairs it with the stored list, compares the two, deletes, fetches and
 * saves each remaining item, then collects the results. Each subscription goes into one
 * CompositeDisposable, which onCleared disposes.
 */
package fr.alsatec.pro.coprapro.lefil.viewmodel;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import fr.alsatec.pro.coprapro.model.Tuple;
import fr.alsatec.pro.coprapro.model.database.repositories.NewsDataRepository;
import fr.alsatec.pro.coprapro.model.database.repositories.UserDataRepository;
import fr.alsatec.pro.coprapro.model.entities.News;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * ViewModel for News, achieve news stream from news repository
 */
public class NewsViewModel extends ViewModel {

    private static final String TAG = "NewsViewModel";

    private final Executor executor;
    private CompositeDisposable disposable;

    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    public MutableLiveData<String> errorMessage = new MutableLiveData<>();


    private final UserDataRepository userDataSource;
    private final NewsDataRepository newsDataSource;

    public LiveData<List<News>> news;

    public NewsViewModel(UserDataRepository userDataSource,
                         NewsDataRepository newsDataSource,
                         Executor executor) {
        this.userDataSource = userDataSource;
        this.newsDataSource = newsDataSource;
        this.executor = executor;

        disposable = new CompositeDisposable();

        init();
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        if (disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
    }


    /**
     * This method is called by constructor to init LiveData
     */
    public void init() {
        // The guard keeps the first LiveData, so calling init again does not replace what
        // observers already hold.
        if (news != null){
            return;
        }
        news = newsDataSource.getAllNews();
    }

    public List<News> getAllNewsObj() {
        // Can return null before the LiveData has received its first value.
        return news.getValue();
    }
    public LiveData<News> getNews(int newsId) {
        return newsDataSource.getNews(newsId);
    }

    public void getAndUpdateNews(String bd, String we, String jsonList, String jsonNews) {
        // Call this from the main thread: doOnSubscribe runs on the subscribing thread and
        // setValue must run on the main thread. The network and parsing run on the io scheduler.
        // flatMap may finish the items in any order. A failure on any single item fails the whole
        // sync, and toList emits only after every item is done.
        disposable.add(userDataSource.getLastUserRX().toObservable()
                .flatMap(user -> NewsStreams.getListNews(bd, we, jsonList, user.getPlateform_id()))
                .flatMap(body -> newsDataSource.getAllNewsRX().toObservable().map(newsList -> new Tuple<>(newsList, body)))
                .map(NewsStreams.checkIfNewsUpdate(null))
                .map(NewsStreams.deleteNews(newsDataSource))
                .flatMapIterable(newsList -> newsList)
                .flatMap(n -> NewsStreams.getNews(bd, we, jsonNews, n))
                .map(n -> NewsStreams.createOrUpdateNews(n, newsDataSource))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> isLoading.setValue(true))
                .doOnError(error -> {
                    isLoading.setValue(false);
                    errorMessage.setValue("Erreur lors de la mise \u00e0 jour.");
                })
                .doOnSuccess(finalList -> {
                    isLoading.setValue(false);
                })
                .subscribe((l,e) -> {
                    Log.i(TAG, "stream");
                })
        );
    }
}
