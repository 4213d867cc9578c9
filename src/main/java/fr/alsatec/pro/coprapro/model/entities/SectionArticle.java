package fr.alsatec.pro.coprapro.model.entities;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**<p>A section of the catalogue: its id (the articles' origin) and its title.</p>
 * The create and delete flags and the article list are not stored; they carry the comparison
 * with the server from CatalogueStreams.compareData to databasePart.
 */
@Entity
public class SectionArticle {

    @PrimaryKey
    private int id;
    private String headerTitle;

    @Ignore
    private boolean isCreate;
    @Ignore
    private boolean isDelete;
    @Ignore
    private List<Article> allItemsInSection = new ArrayList<>();

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }
    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public boolean isCreate() {
        return isCreate;
    }
    public void setCreate(boolean create) {
        isCreate = create;
    }

    public boolean isDelete() {
        return isDelete;
    }
    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public List<Article> getAllItemsInSection() {
        return allItemsInSection;
    }

    public void addArticle(Article article) {
        allItemsInSection.add(article);
    }
}
