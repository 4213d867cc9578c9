package fr.alsatec.pro.coprapro.model.entities;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * News listed on the main catalog page;
 * It includes a minified version of the html text (name it "html Short") displayed in the catalog,
 * a full version of the html text (name it "html long") displayed on the news page,
 * which is opened by clicking on the corresponding news;
 * date creations and dates updates (for up to earth date / time display),
 * an optional url image, a creation date and a number which serves to sort the numbers on the page catalog.
 */
@Entity(tableName = "news")
public class News implements Comparable<News> {

    /**
     * This is the only key. The constructors leave it at 0, and Room fills it on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int roomId;
    /**
     * Because id is not a key and the entity declares no index, Room does not stop two rows from
     * sharing the same id.
     */
    private int id;
    private String htmlShort;
    private String htmlLong;
    private String dateCreate;
    private String dateUpdate;
    private String imgUrl;
    private int order;

    /**
     * Room ignores both flags, so any news read back from the table has them false.
     */
    @Ignore
    private boolean isCreate;

    @Ignore
    private boolean isDelete;

    public int getRoomId() {
        return roomId;
    }
    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getHtmlShort() {
        return htmlShort;
    }
    public void setHtmlShort(String htmlShort) {
        this.htmlShort = htmlShort;
    }

    public String getHtmlLong() {
        return htmlLong;
    }
    public void setHtmlLong(String htmlLong) {
        this.htmlLong = htmlLong;
    }

    public String getDateCreate() {
        return dateCreate;
    }
    public void setDateCreate(String dateCreate) {
        this.dateCreate = dateCreate;
    }

    public String getDateUpdate() {
        return dateUpdate;
    }
    public void setDateUpdate(String dateUpdate) {
        this.dateUpdate = dateUpdate;
    }

    public int getOrder() {
        return order;
    }
    public void setOrder(int order) {
        this.order = order;
    }

    public String getImgUrl() {
        return imgUrl;
    }
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isCreate(){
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

    /**<p>Empty constructor indispensable for Room.</p>*/
    public News() {
    }

    /**<p>Constructor</p>*/
    @Ignore
    public News(int id, String htmlShort,String htmlLong,String dateCreate,String dateUpdate,int order,String imgUrl) {
        // Every stored field except roomId is set here. roomId stays 0 so that Room generates it
        // on insert, and the flags stay false.
        this.id=id;
        this.htmlShort = htmlShort;
        this.htmlLong = htmlLong;
        this.dateCreate = dateCreate;
        this.dateUpdate = dateUpdate;
        this.order=order;
        this.imgUrl=imgUrl;
    }

    @Override
    public int compareTo(News o) {
        // The orders are compared rather than subtracted, so large values cannot overflow. For
        // example, orders 2 and 7 give -1, 7 and 2 give 1, and equal orders give 0.
        return ((this.getOrder()==o.getOrder()) ? 0 : ((this.getOrder()<o.getOrder()) ? -1 :  1));
    }

    /**
     * Two news items are equal only if they are the same class and match on id, order, htmlShort,
     * htmlLong, dateCreate and dateUpdate, with null strings matching only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        News news = (News) o;

        if (getId() != news.getId()) return false;
        if (getOrder() != news.getOrder()) return false;
        if (getHtmlShort() != null ? !getHtmlShort().equals(news.getHtmlShort()) : news.getHtmlShort() != null)
            return false;
        if (getHtmlLong() != null ? !getHtmlLong().equals(news.getHtmlLong()) : news.getHtmlLong() != null)
            return false;
        if (getDateCreate() != null ? !getDateCreate().equals(news.getDateCreate()) : news.getDateCreate() != null)
            return false;
        return getDateUpdate() != null ? getDateUpdate().equals(news.getDateUpdate()) : news.getDateUpdate() == null;

    }

    @Override
    public int hashCode() {
        // The hash mixes the same six fields that equals compares, so equal news items share a
        // hash code. A field added to one method must be added to the other.
        int result = getId();
        result = 31 * result + (getHtmlShort() != null ? getHtmlShort().hashCode() : 0);
        result = 31 * result + (getHtmlLong() != null ? getHtmlLong().hashCode() : 0);
        result = 31 * result + (getDateCreate() != null ? getDateCreate().hashCode() : 0);
        result = 31 * result + (getDateUpdate() != null ? getDateUpdate().hashCode() : 0);
        result = 31 * result + getOrder();
        return result;
    }

    @Override
    public String toString() {
        // roomId, htmlLong and isDelete are left out of this text, while isCreate is included.
        return"News{" +
                "id=" + id +
                ", htmlShort='" + htmlShort + '\'' +
                ", dateCreate='" + dateCreate + '\'' +
                ", dateUpdate='" + dateUpdate + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", order=" + order +
                ", isCreate=" + isCreate +
                '}';
    }
}
