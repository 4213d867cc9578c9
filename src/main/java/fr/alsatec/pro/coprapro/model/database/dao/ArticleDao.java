package fr.alsatec.pro.coprapro.model.database.dao;

import androidx.lifecycle.LiveData;

import fr.alsatec.pro.coprapro.model.entities.Article;

import java.util.List;

/**
 * Access to Article rows, keyed by the server's article id.
 */
public interface ArticleDao {

    LiveData<Article> getArticle(int articleId);

    LiveData<List<Article>> getArticles();

    long insertArticle(Article article);

    int updateArticle(Article article);

    int deleteArticle(int articleId);
}
