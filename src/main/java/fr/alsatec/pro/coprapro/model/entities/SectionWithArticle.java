package fr.alsatec.pro.coprapro.model.entities;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**<p>A section read with the articles whose origin is its id.</p>*/
public class SectionWithArticle {

    @Embedded
    public SectionArticle sectionArticle;

    @Relation(parentColumn = "id", entityColumn = "origin")
    public List<Article> articleList;

    public SectionArticle getSectionArticle() {
        return sectionArticle;
    }

    public List<Article> getArticleList() {
        return articleList;
    }
}
