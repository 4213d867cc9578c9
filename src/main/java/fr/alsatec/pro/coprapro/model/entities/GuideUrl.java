/*
 * Stores one guide download address in the Room table guideUrl, together with an update stamp and
 * a downloaded flag, and derives local storage paths from the address. Each of the three path
 * methods removes a given prefix from the url, splits the remainder on '/', and builds its result
 * from up to three segments under a guide folder. Any other segment count yields an empty string,
 * and a null url throws when the path methods run.
 */
package fr.alsatec.pro.coprapro.model.entities;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.File;

/**<p>A guide url item.</p>
 */
@Entity(tableName = "guideUrl")
public class GuideUrl {

    /**
     * Room treats an id of 0 as unset and assigns a new one on insert, which is why the
     * three-argument constructor leaves it alone.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String url;
    private String dateUpdate;
    private boolean isDownloaded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDateUpdate() {
        return dateUpdate;
    }

    public void setDateUpdate(String dateUpdate) {
        this.dateUpdate = dateUpdate;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    /**
     * Room builds rows through this constructor and the setters. The two constructors annotated
     * Ignore serve code only.
     */
    public GuideUrl() {
    }

    @Ignore
    public GuideUrl(int id, String url, String dateUpdate, boolean isDownloaded) {
        this.id = id;
        this.url = url;
        this.dateUpdate = dateUpdate;
        this.isDownloaded = isDownloaded;
    }

    @Ignore
    public GuideUrl(String url, String dateUpdate, boolean isDownloaded) {
        this.url = url;
        this.dateUpdate = dateUpdate;
        this.isDownloaded = isDownloaded;
    }

    /**
     * With prefix P and url "Pa/b/c.pdf", the remainder "a/b/c.pdf" splits into three segments and
     * the result is "c.pdf"; "Pc.pdf" also gives "c.pdf". replace removes every occurrence of the
     * prefix, not only the leading one.
     */
    public String getFileName(String prefix){
        String fileName="";
        String[] split=getUrl().replace(prefix,"").split("/");
        switch (split.length){
            case 3:{ fileName=split[2];}
            break;
            case 2:{ fileName=split[1];}
            break;
            case 1:{ fileName=split[0];}
            break;
        }
        return fileName;
    }

    /**
     * Uses the same split, then rejoins the segments under guide with the platform separator. With
     * '/' as the separator, "Pa/b/c.pdf" gives guide/a/b/c.pdf.
     */
    public String getCompleteFileName(String prefix){
        String fileName="";
        String[] split=getUrl().replace(prefix,"").split("/");
        switch (split.length){
            case 3:{ fileName="guide"+File.separator+split[0]+File.separator+split[1]+File.separator+split[2];}
            break;
            case 2:{ fileName="guide"+File.separator+split[0]+File.separator+split[1];}
            break;
            case 1:{ fileName="guide"+File.separator+split[0];}
            break;
        }
        return fileName;
    }

    /**
     * Returns the path from getCompleteFileName without its last segment: guide/a/b for the
     * example above, or just guide when there is a single segment.
     */
    public String getFolderDirectories(String prefix){
        String folderPath="";
        String[] split=getUrl().replace(prefix,"").split("/");
        switch (split.length){
            case 3:{ folderPath="guide"+File.separator+split[0]+File.separator+split[1];}
            break;
            case 2:{ folderPath="guide"+File.separator+split[0];}
            break;
            case 1:{ folderPath="guide";}
            break;
        }
        return folderPath;
    }

    @Override
    public String toString() {
        return "GuideUrl{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", dateUpdate='" + dateUpdate + '\'' +
                ", isDownloaded=" + isDownloaded +
                '}';
    }
}
