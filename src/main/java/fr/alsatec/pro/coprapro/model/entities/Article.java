/*
 * Describes an article row that Room stores in the table named after the class. Each row holds a
 * title, a text, a display order, pdf and image names and links, an origin code, api links and a
 * pending pdf action. Articles sort by ascending order through compareTo. equals and hashCode
 * compare the stored fields plus the in-memory oldArticle snapshot, but not the create and delete
 * flags. The ten-argument constructor fills only the core fields, and createList builds a fixed
 * list of five such articles.
 */
package fr.alsatec.pro.coprapro.model.entities;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**<p>An item of articles.
 * An article has an order from 0 to infini, an title,
 * optional description text, pdf link, img url, pdf date,
 * pdf name, img name and an origin.
 */
@Entity
public class Article implements Comparable<Article>{

    /**<p>from all</p>*/
    public final static int ORIGIN_ALL = 0;

    /**<p>from other</p>*/
    public final static int ORIGIN_OTHER = 1;

    @PrimaryKey
    private int id;
    private String title;
    private String text;
    /**
     * Stored as the column `order`, which the SQL quotes because ORDER is an SQL keyword.
     */
    private int order;
    private String pdf_link;
    private String pdf_name;
    private String pdf_date;
    private String img_link;
    private String img_name;
    private int origin;

    /**
     * The api links and the pending action are stored too. The fields marked Ignore are not; after
     * a read from the database they are null or false again.
     */
    private String pdf_link_api;
    private String img_link_api;
    private String pdf_action;
    /**
     * Snapshot of an earlier state of this article, kept in memory only. Unlike the flags below,
     * it takes part in equals and hashCode.
     */
    @Ignore
    private Article oldArticle;
    /**
     * The two flags are left out of equals, hashCode and toString, so two articles that differ
     * only in a flag compare equal.
     */
    @Ignore
    private boolean isCreate;
    @Ignore
    private boolean isDelete;


    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }

    public int getOrder() {
        return order;
    }
    public void setOrder(int order) {
        this.order = order;
    }

    public String getPdf_link() {
        return pdf_link;
    }
    public void setPdf_link(String pdf_link) {
        this.pdf_link = pdf_link;
    }

    public String getPdf_name() {
        return pdf_name;
    }
    public void setPdf_name(String pdf_name) {
        this.pdf_name = pdf_name;
    }

    public String getPdf_date() {
        return pdf_date;
    }
    public void setPdf_date(String pdf_date) {
        this.pdf_date = pdf_date;
    }

    public String getImg_link() {
        return img_link;
    }
    public void setImg_link(String img_link) {
        this.img_link = img_link;
    }

    public String getImg_name() {
        return img_name;
    }
    public void setImg_name(String img_name) {
        this.img_name = img_name;
    }

    public int getOrigin() {
        return origin;
    }
    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public String getPdf_link_api() {
        return pdf_link_api;
    }
    public void setPdf_link_api(String pdf_link_api) {
        this.pdf_link_api = pdf_link_api;
    }

    public String getImg_link_api() {
        return img_link_api;
    }
    public void setImg_link_api(String img_link_api) {
        this.img_link_api = img_link_api;
    }

    public String getPdf_action() {
        return pdf_action;
    }
    public void setPdf_action(String pdf_action) {
        this.pdf_action = pdf_action;
    }

    public Article getOldArticle() {
        return oldArticle;
    }
    public void setOldArticle(Article oldArticle) {
        this.oldArticle = oldArticle;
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

    /**
     * No-argument constructor: every field starts at 0, null or false until the setters fill it.
     */
    public Article(){}

    /**<p>Constructor</p>*/
    public Article(int id,String title, String text, int order,String pdf_link,String pdf_name,String pdf_date,String img_link,String img_name,int origin) {
        // Only the core fields are set here; pdf_link_api, img_link_api, pdf_action, oldArticle
        // and both flags keep their defaults.
        this.id=id;
        this.title = title;
        this.text = text;
        this.order = order;
        this.pdf_link = pdf_link;
        this.pdf_name = pdf_name;
        this.pdf_date = pdf_date;
        this.img_link=img_link;
        this.img_name=img_name;
        this.origin=origin;
    }

    /**<p>Compare article according to order attribut.</p>*/
    @Override
    public int compareTo(Article o) {
        // The orders are compared rather than subtracted, so extreme values such as
        // Integer.MIN_VALUE against Integer.MAX_VALUE cannot overflow. For example, orders 3 and 5
        // give -1, 5 and 3 give 1, and equal orders give 0, which makes sorting ascending by
        // order.
        return ((this.getOrder() == o.getOrder()) ? 0 : ((this.getOrder() < o.getOrder()) ? -1 : 1));
    }

    /**
     * Two articles are equal only if they are the same class and match on id, order, origin, every
     * string field and oldArticle. Null strings match only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Article article = (Article) o;

        if (getId() != article.getId()) return false;
        if (getOrder() != article.getOrder()) return false;
        if (getOrigin() != article.getOrigin()) return false;
        if (getTitle() != null ? !getTitle().equals(article.getTitle()) : article.getTitle() != null)
            return false;
        if (getText() != null ? !getText().equals(article.getText()) : article.getText() != null)
            return false;
        if (getPdf_link() != null ? !getPdf_link().equals(article.getPdf_link()) : article.getPdf_link() != null)
            return false;
        if (getPdf_name() != null ? !getPdf_name().equals(article.getPdf_name()) : article.getPdf_name() != null)
            return false;
        if (getPdf_date() != null ? !getPdf_date().equals(article.getPdf_date()) : article.getPdf_date() != null)
            return false;
        if (getImg_link() != null ? !getImg_link().equals(article.getImg_link()) : article.getImg_link() != null)
            return false;
        if (getImg_name() != null ? !getImg_name().equals(article.getImg_name()) : article.getImg_name() != null)
            return false;
        if (getPdf_link_api() != null ? !getPdf_link_api().equals(article.getPdf_link_api()) : article.getPdf_link_api() != null)
            return false;
        if (getImg_link_api() != null ? !getImg_link_api().equals(article.getImg_link_api()) : article.getImg_link_api() != null)
            return false;
        if (getPdf_action() != null ? !getPdf_action().equals(article.getPdf_action()) : article.getPdf_action() != null)
            return false;
        // This last check recurses into oldArticle, so the whole chain of snapshots must match.
        // Both snapshots being null counts as a match.
        return getOldArticle() != null ? getOldArticle().equals(article.getOldArticle()) : article.getOldArticle() == null;

    }

    /**
     * The hash mixes exactly the fields equals compares, so equal articles share a hash code. A
     * field added to one method must be added to the other.
     */
    @Override
    public int hashCode() {
        int result = getId();
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        result = 31 * result + (getText() != null ? getText().hashCode() : 0);
        result = 31 * result + getOrder();
        result = 31 * result + (getPdf_link() != null ? getPdf_link().hashCode() : 0);
        result = 31 * result + (getPdf_name() != null ? getPdf_name().hashCode() : 0);
        result = 31 * result + (getPdf_date() != null ? getPdf_date().hashCode() : 0);
        result = 31 * result + (getImg_link() != null ? getImg_link().hashCode() : 0);
        result = 31 * result + (getImg_name() != null ? getImg_name().hashCode() : 0);
        result = 31 * result + getOrigin();
        result = 31 * result + (getPdf_link_api() != null ? getPdf_link_api().hashCode() : 0);
        result = 31 * result + (getImg_link_api() != null ? getImg_link_api().hashCode() : 0);
        result = 31 * result + (getPdf_action() != null ? getPdf_action().hashCode() : 0);
        result = 31 * result + (getOldArticle() != null ? getOldArticle().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The api links, the action, the flags and oldArticle are left out.
        return "Article{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", order=" + order +
                ", pdf_link='" + pdf_link + '\'' +
                ", pdf_name='" + pdf_name + '\'' +
                ", pdf_date='" + pdf_date + '\'' +
                ", img_link='" + img_link + '\'' +
                ", img_name='" + img_name + '\'' +
                ", origin=" + origin +
                '}';
    }

    /**
     * Builds five articles with fixed values, all with ORIGIN_ALL, added in the order 3, 4, 5, 1,
     * 2. Sorting the list with compareTo puts the ids in the sequence 214, 154, 165, 166, 160.
     */
    public static List<Article>createList() {
        List<Article> articles=new ArrayList<>();

        articles.add(new Article(165,"Automne-Hiver 2017","GUIDE ELECTROMÉNAGER", 3,"guide-gem-automne-hiver-2017-2018-version-alsatec","guide-gem-automne-hiver-2017-2018-version-alsatec.pdf", "2018-01-01 16:00:00","couv_165","couv_165.jpg", Article.ORIGIN_ALL));
        articles.add(new Article(166,"GUIDE MIXTE Automne-Hiver 2017-2018","GUIDE MIXTE", 4,"guide-mixte-automne-hiver-2017-2018-version-alsatec","guide-mixte-automne-hiver-2017-2018-version-alsatec.pdf", "2018-01-01 16:00:00","couv_166","couv_166.jpg", Article.ORIGIN_ALL));
        articles.add(new Article(160,"Automne-Hiver 2017","GUIDE IMAGE & SON", 5,"guide-brun-automne-hiver-2017-version-alsatec","guide-brun-automne-hiver-2017-version-alsatec.pdf", "2018-01-01 16:00:00","couv_160","couv_160.jpg", Article.ORIGIN_ALL));
        articles.add(new Article(214,"Automne-Hiver 2017","GUIDE PETIT ELECTROMENAGER", 1,"guide-pem-automne-hiver-2017-2018","guide-pem-automne-hiver-2017-2018.pdf", "2018-01-01 16:00:00","couv_214","couv_214.jpg", Article.ORIGIN_ALL));
        articles.add(new Article(154,"Automne-Hiver 2017","GUIDE CHAUFFAGE", 2,"guide-chauffage-2017-version-alsatec","guide-chauffage-2017-version-alsatec.pdf", "2018-01-01 16:00:00","couv_154","couv_154.jpg", Article.ORIGIN_ALL));

        return articles;
    }
}
