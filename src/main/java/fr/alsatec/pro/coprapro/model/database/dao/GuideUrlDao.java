/*
 * Declares the queries over guideUrl rows: single rows by id or url, lists of all rows or of those
 * not yet downloaded, and writes that return a row id or a count.
 */
package fr.alsatec.pro.coprapro.model.database.dao;

import androidx.lifecycle.LiveData;

import fr.alsatec.pro.coprapro.model.entities.GuideUrl;

import java.util.List;

/**
 * Access to the offline guide's file rows.
 */
public interface GuideUrlDao {

    LiveData<GuideUrl> getGuideUrl(int guideUrlId);

    LiveData<GuideUrl> getGuideUrlWithUrl(String url);

    LiveData<List<GuideUrl>> getAllGuideUrl();

    LiveData<List<GuideUrl>> getAllNotDownloadedGuideUrl();

    long insertGuideUrl(GuideUrl guideUrl);

    int updateGuideUrl(GuideUrl guideUrl);

    int deleteGuideurl(int guideUrlId);
}
