package fr.alsatec.pro.coprapro.model.database.repositories;

import androidx.lifecycle.LiveData;

import fr.alsatec.pro.coprapro.model.database.dao.SectionWithArticleDao;
import fr.alsatec.pro.coprapro.model.entities.SectionWithArticle;

import io.reactivex.Single;

import java.util.List;

/**<p>The repository of the sectionWithArticle database</p>
 */
public class SectionWithArticleDataRepository {

    /**<p>Static instance of this repository</p>*/
    private static SectionWithArticleDataRepository instance;

    /**<p>The dao attached to this repository</p>*/
    private final SectionWithArticleDao sectionWithArticleDao;

    /**<p>Return only one instance of this repository</p>
     * @param sectionWithArticleDao dao attached to this repository
     * @return static unique instance of this repository
     */
    public static synchronized SectionWithArticleDataRepository getInstance(SectionWithArticleDao sectionWithArticleDao){
        // The first call fixes the shared instance. A different dao passed later is ignored.
        if(instance == null){
            instance = new SectionWithArticleDataRepository(sectionWithArticleDao);
        }
        return instance;
    }

    /**<p>Constructor</p>*/
    public SectionWithArticleDataRepository(SectionWithArticleDao sectionWithArticleDao) {
        this.sectionWithArticleDao = sectionWithArticleDao;
    }

    /**<p>Get all catalogue.</p>*/
    public LiveData<List<SectionWithArticle>> getSectionsWithArticles(){
        // The LiveData form delivers the catalogue again whenever Room sees the underlying tables
        // change.
        return sectionWithArticleDao.getSectionsWithArticles();
    }

    /**<p>Get all catalogue with RXJAVA.</p>*/
    public Single<List<SectionWithArticle>>getAllCatalogueRX(){
        // The Single form delivers one snapshot, or an error, and then completes, so it never
        // reflects later changes.
        return sectionWithArticleDao.getAllCatalogueRX();
    }

}
