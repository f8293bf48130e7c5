/*
 * Holds one result's title, duration, url, thumbnail and subtitle, which are set only by the
 * constructors and read through getters.
 */
package unnamed;

public class ResultItem {
    private String title, url,thumbnail,subtitle;
    private int duration;

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public int getDuration() {
        return duration;
    }
    public String getUrl() {
        return url;
    }

    public ResultItem(String title, int duration, String url, String thumbnail, String subtitle) {
        this.title = title;
        this.duration = duration;
        this.url = url;
        this.thumbnail = thumbnail;
        this.subtitle = subtitle;
    }

    /**
     * The subtitle stays null with this constructor, so getSubtitle returns null for items built
     * this way.
     */
    public ResultItem(String title, int duration, String url, String thumbnail) {
        this.title = title;
        this.duration = duration;
        this.url = url;
        this.thumbnail = thumbnail;
    }

    /**
     * Both the thumbnail and the subtitle stay null with this constructor.
     */
    public ResultItem(String title, int duration, String url) {
        this.title = title;
        this.duration = duration;
        this.url = url;
    }
}
