package fr.alsatec.pro.coprapro.model.database.repositories;

import androidx.lifecycle.LiveData;

import fr.alsatec.pro.coprapro.model.database.dao.ArticleDao;
import fr.alsatec.pro.coprapro.model.entities.Article;

import java.util.List;

/**<p>The repository of the article database</p>
 */
public class ArticleDataRepository {

    /**<p>Static instance of this repository</p>*/
    private static ArticleDataRepository instance;

    /**<p>The dao attached to this repository</p>*/
    private final ArticleDao articleDao;

    /**<p>Return only one instance of this repository</p>
     * @param articleDao dao attached to this repository
     * @return static unique instance of this repository
     */
    public static synchronized ArticleDataRepository getInstance(ArticleDao articleDao){
        // The first call fixes the shared instance. A different dao passed on any later call is
        // ignored, so every caller works through the first dao.
        if(instance == null){
            instance = new ArticleDataRepository(articleDao);
        }
        return instance;
    }

    /**<p>Constructor</p>*/
    public ArticleDataRepository(ArticleDao articleDao) {
        // The constructor is public, so an instance built here is separate from the one
        // getInstance hands out.
        this.articleDao = articleDao;
    }

    /**<p>Insert an article in database.</p>*/
    public void createArticle(Article article){
        articleDao.insertArticle(article);
    }

    /**<p>Get an article with id.</p>*/
    public LiveData<Article> getArticle(int articleId){
        // The dao's LiveData is returned as is; nothing is cached in this class.
        return articleDao.getArticle(articleId);
    }

    /**<p>Get all articles.</p>*/
    public LiveData<List<Article>> getArticles(){
        return articleDao.getArticles();
    }

    /**<p>Update an article.</p>*/
    public void updateArticle(Article article){
        articleDao.updateArticle(article);
    }

    /**<p>Delete an article with id.</p>*/
    public void deleteArticle(int articleId){
        articleDao.deleteArticle(articleId);
    }
}
