package fr.alsatec.pro.coprapro.model.database.repositories;

import androidx.lifecycle.LiveData;

import fr.alsatec.pro.coprapro.model.database.dao.NewsDao;
import fr.alsatec.pro.coprapro.model.entities.News;

import io.reactivex.Single;

import java.util.List;

/**<p>The repository of the news database</p>
 */
public class NewsDataRepository {

    /**<p>Static instance of this repository</p>*/
    private static NewsDataRepository instance;

    /**<p>The dao attached to this repository</p>*/
    private final NewsDao newsDao;

    /**<p>Return only one instance of this repository</p>
     * @param newsDao dao attached to this repository
     * @return static unique instance of this repository
     */
    public static synchronized NewsDataRepository getInstance(NewsDao newsDao){
        // The first call fixes the shared instance. A different dao passed on a later call is
        // ignored.
        if(instance == null){
            instance = new NewsDataRepository(newsDao);
        }
        return instance;
    }

    /**<p>Constructor</p>*/
    public NewsDataRepository(NewsDao newsDao) {
        // The constructor is public, so an instance built here is not the one getInstance returns.
        this.newsDao = newsDao;
    }

    /**<p>Insert an news in database.</p>*/
    public void createNews(News news){
        newsDao.insertNews(news);
    }

    /**<p>Get an news with id.</p>*/
    public LiveData<News> getNews(int newsId){
        return newsDao.getNews(newsId);
    }

    /**<p>Get all news.</p>*/
    public LiveData<List<News>>getAllNews(){
        return newsDao.getAllNews();
    }

    /**<p>Get all news, RXJAVA method.</p>*/
    public Single<List<News>>getAllNewsRX(){
        // Unlike getAllNews, the Single delivers one result or an error and then completes, so
        // later changes to the table are not seen.
        return newsDao.getAllNewsRX();
    }

    /**<p>Update an news.</p>*/
    public void updateNews(News news){
        newsDao.updateNews(news);
    }

    /**<p>Delete an news with id.</p>*/
    public void deleteNews(int newsId){
        newsDao.deleteNews(newsId);
    }
}
