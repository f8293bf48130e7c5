package customobjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rendition of an episode's video for the older player screens: its height in pixels (the
 * "resolution"; -1 stands for automatic quality), width, formatted file size, source URL, the
 * captions as the JSON text of the entry's "captions" array, and the HLS bandwidth in bits per
 * second. Renditions come from the HLS master playlist, the MP4 sources of the player's video or
 * the episode's encrypted video files. Passed to the quality dialogs in argument bundles, hence
 * Parcelable.
 */
public class RelatedItem implements Parcelable {
    private final Integer resolution;
    private final Integer width;
    private final String fileSize;
    private final String url;
    private final String captions;
    private final String bandwidth;

    public RelatedItem(Integer resolution, String fileSize, String url, String captions) {
        this(resolution, -1, fileSize, url, captions, "");
    }

    public RelatedItem(Integer resolution, Integer width, String fileSize, String url, String captions, String bandwidth) {
        this.resolution = resolution;
        this.width = width;
        this.fileSize = fileSize;
        this.url = url;
        this.captions = captions;
        this.bandwidth = bandwidth;
    }

    protected RelatedItem(Parcel in) {
        resolution = in.readInt();
        width = in.readInt();
        fileSize = in.readString();
        url = in.readString();
        captions = in.readString();
        bandwidth = in.readString();
    }

    /** The height in pixels, e.g. 720 (callers append "p"); -1 for automatic quality. */
    public Integer getResolution() {
        return resolution;
    }

    public Integer getWidth() {
        return width;
    }

    /** The formatted file size, e.g. "45.2 MB" ("" when not known). */
    public String getFileSize() {
        return fileSize;
    }

    public String getUrl() {
        return url;
    }

    /** The captions JSON array text, or "" when there are none. */
    public String getCaptions() {
        return captions;
    }

    /** The HLS variant's BANDWIDTH ("" when not from a playlist). */
    public String getBandwidth() {
        return bandwidth;
    }

    @Override
    public String toString() {
        return "RelatedItem{resolution=" + resolution + ", width=" + width + ", size=" + fileSize
                + ", url=" + url + ", bandwidth=" + bandwidth + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resolution == null ? -1 : resolution);
        dest.writeInt(width == null ? -1 : width);
        dest.writeString(fileSize);
        dest.writeString(url);
        dest.writeString(captions);
        dest.writeString(bandwidth);
    }

    public static final Creator<RelatedItem> CREATOR = new Creator<RelatedItem>() {
        @Override
        public RelatedItem createFromParcel(Parcel in) {
            return new RelatedItem(in);
        }

        @Override
        public RelatedItem[] newArray(int size) {
            return new RelatedItem[size];
        }
    };
}
