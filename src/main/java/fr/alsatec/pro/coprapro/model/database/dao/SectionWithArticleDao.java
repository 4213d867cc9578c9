/*
 * Declares two reads of every section with its articles: a LiveData list that updates on change,
 * and a one-shot Single.
 */
package fr.alsatec.pro.coprapro.model.database.dao;

import androidx.lifecycle.LiveData;

import fr.alsatec.pro.coprapro.model.entities.SectionWithArticle;

import io.reactivex.Single;

import java.util.List;

public interface SectionWithArticleDao {

    public LiveData<List<SectionWithArticle>> getSectionsWithArticles();

    public Single<List<SectionWithArticle>> getAllCatalogueRX();
}
