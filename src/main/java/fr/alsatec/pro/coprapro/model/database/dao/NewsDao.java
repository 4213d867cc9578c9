package fr.alsatec.pro.coprapro.model.database.dao;

import androidx.lifecycle.LiveData;

import fr.alsatec.pro.coprapro.model.entities.News;

import io.reactivex.Single;

import java.util.List;

/**
 * Access to news rows. Reads, updates and deletes match the server's news id, not roomId.
 */
public interface NewsDao {

    LiveData<News> getNews(int newsId);

    LiveData<List<News>> getAllNews();

    Single<List<News>> getAllNewsRX();

    long insertNews(News news);

    int updateNews(News news);

    int deleteNews(int newsId);
}
