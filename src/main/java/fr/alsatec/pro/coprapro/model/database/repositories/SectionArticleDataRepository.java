package fr.alsatec.pro.coprapro.model.database.repositories;

import androidx.lifecycle.LiveData;

import fr.alsatec.pro.coprapro.model.database.dao.ArticleDao;
import fr.alsatec.pro.coprapro.model.database.dao.SectionDao;
import fr.alsatec.pro.coprapro.model.entities.SectionArticle;

import java.util.List;

/**<p>The repository of the section database</p>
 */
public class SectionArticleDataRepository {

    /**<p>Static instance of this repository</p>*/
    private static SectionArticleDataRepository instance;

    /**<p>The daos attached to this repository</p>*/
    private final SectionDao sectionDao;
    private final ArticleDao articleDao;

    /**<p>Return only one instance of this repository</p>
     * @param sectionDao section dao attached to this repository
     * @param articleDao article dao attached to this repository
     * @return static unique instance of this repository
     */
    public static synchronized SectionArticleDataRepository getInstance(SectionDao sectionDao,ArticleDao articleDao){
        // The first call fixes both daos of the shared instance. The pair passed on later calls is
        // ignored.
        if(instance == null){
            instance = new SectionArticleDataRepository(sectionDao,articleDao);
        }
        return instance;
    }

    /**<p>Constructor</p>*/
    public SectionArticleDataRepository(SectionDao sectionDao,ArticleDao articleDao) {
        // The constructor is public, so an instance built directly is separate from the shared
        // one.
        this.sectionDao = sectionDao;
        this.articleDao=articleDao;
    }

    /**<p>Insert a section article in database.</p>*/
    public void createSectionArticle(SectionArticle sectionArticle){
        sectionDao.insertSectionArticle(sectionArticle);
    }

    /**<p>Get a section article with id.</p>*/
    public LiveData<SectionArticle> getSectionArticle(int sectionArticleId){
        // The lookup goes through the section dao with this id.
        return sectionDao.getSectionArticle(sectionArticleId);
    }

    /**<p>Get all section articles.</p>*/
    public LiveData<List<SectionArticle>> getSectionArticles(){
        return sectionDao.getSectionArticles();
    }

    /**<p>Update a section article.</p>*/
    public void updateSectionArticle(SectionArticle sectionArticle){
        sectionDao.updateSectionArticle(sectionArticle);
    }

    /**<p>Delete a section article with id.</p>*/
    public void deleteSectionArticle(int sectionArticleId){
        // Deletion goes through the section dao only; the article dao is not touched by any method
        // here.
        sectionDao.deleteSectionArticle(sectionArticleId);
    }

}
