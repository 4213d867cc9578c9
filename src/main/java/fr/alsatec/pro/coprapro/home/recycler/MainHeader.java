/*
 * Holds the title and the external URL for the news list header row. The URL is read when the
 * header's online-guide image is tapped.
 */
package fr.alsatec.pro.coprapro.home.recycler;

public class MainHeader {
    private String title;
    private String urlExt;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlExt() {
        return urlExt;
    }

    public void setUrlExt(String urlExt) {
        this.urlExt = urlExt;
    }

    public MainHeader(){};

    public MainHeader(String title, String urlExt){
        this.title = title;
        this.urlExt = urlExt;
    }
}
