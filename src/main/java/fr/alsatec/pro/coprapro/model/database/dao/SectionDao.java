package fr.alsatec.pro.coprapro.model.database.dao;

import androidx.lifecycle.LiveData;

import fr.alsatec.pro.coprapro.model.entities.SectionArticle;

import java.util.List;

/**
 * Access to SectionArticle rows, keyed by the id that the code sets.
 */
public interface SectionDao {

    LiveData<List<SectionArticle>> getSectionArticles();

    LiveData<SectionArticle> getSectionArticle(int id);

    long insertSectionArticle(SectionArticle article);

    int updateSectionArticle(SectionArticle article);

    int deleteSectionArticle(int id);
}
