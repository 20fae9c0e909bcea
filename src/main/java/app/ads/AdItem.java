/*
 * Plain holder for one ad's title, image path and link, set once by the constructor.
 */
package app.ads;

public class AdItem {
    public String title;
    public String image;
    public String link;

    public AdItem(String title, String image, String link) {
        this.title = title;
        this.image = image;
        this.link = link;
    }
}
