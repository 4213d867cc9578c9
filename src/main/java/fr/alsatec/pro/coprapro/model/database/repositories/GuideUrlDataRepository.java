package fr.alsatec.pro.coprapro.model.database.repositories;

import androidx.lifecycle.LiveData;

import fr.alsatec.pro.coprapro.model.database.dao.GuideUrlDao;
import fr.alsatec.pro.coprapro.model.entities.GuideUrl;

import java.util.List;

/**<p>The repository of the guide url database</p>
 */
public class GuideUrlDataRepository {

    /**<p>The dao attached to this repository</p>*/
    private final GuideUrlDao guideUrlDao;

    /**<p>Contructor</p>*/
    public GuideUrlDataRepository(GuideUrlDao guideUrlDao) {
        // This repository keeps no shared instance, so each caller that constructs one gets its
        // own wrapper over the dao it passes.
        this.guideUrlDao = guideUrlDao;
    }

    /**<p>Insert a guide url in database.</p>
     * @return inserted id
     */
    public long createGuideUrl(GuideUrl guideUrl){
        return guideUrlDao.insertGuideUrl(guideUrl);
    }

    /**<p>Get an guide url with id.</p>*/
    public LiveData<GuideUrl> getGuideUrl(int guideUrlId){
        return guideUrlDao.getGuideUrl(guideUrlId);
    }

    /**<p>Get an guide url with url.</p>*/
    public LiveData<GuideUrl> getGuideUrlWithUrl(String guideUrl){
        return guideUrlDao.getGuideUrlWithUrl(guideUrl);
    }

    /**<p>Get all guide url.</p>*/
    public LiveData<List<GuideUrl>>getAllGuideUrl(){
        return guideUrlDao.getAllGuideUrl();
    }

    /**<p>Get all guide not downloaded url.</p>*/
    public LiveData<List<GuideUrl>>getAllNotDownloadedGuideUrl(){
        return guideUrlDao.getAllNotDownloadedGuideUrl();
    }

    /**<p>Update an guide url.</p>*/
    public void updateGuideUrl(GuideUrl guideUrl){
        guideUrlDao.updateGuideUrl(guideUrl);
    }

    /**<p>Delete an guide url with id.</p>*/
    public void deleteGuideUrl(int guideUrlId){
        guideUrlDao.deleteGuideurl(guideUrlId);
    }
}
