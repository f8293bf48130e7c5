package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One downloadable rendition of an episode, parsed from an entry of its encrypted video files:
 * the height in pixels, the formatted file size, the source URL and the captions as the JSON text
 * of the entry's "captions" array (empty when the entry has none). Passed to the quality dialogs
 * in argument bundles, hence Parcelable.
 */
public class VideoSource implements Parcelable {
    private final int height;
    private final String fileSize;
    private final String url;
    private final String captionsJson;

    public VideoSource(int height, String fileSize, String url, String captionsJson) {
        this.height = height;
        this.fileSize = fileSize;
        this.url = url;
        this.captionsJson = captionsJson;
    }

    protected VideoSource(Parcel in) {
        height = in.readInt();
        fileSize = in.readString();
        url = in.readString();
        captionsJson = in.readString();
    }

    public String getUrl() {
        return url;
    }

    /** The height as text, e.g. "720"; callers append "p". */
    public String getResolution() {
        return String.valueOf(height);
    }

    public int getHeight() {
        return height;
    }

    public int getQuality() {
        return height;
    }

    /** The captions JSON array text, or "" when there are none. */
    public String getSubtitles() {
        return captionsJson;
    }

    public String getCaptionsJson() {
        return captionsJson;
    }

    /** The formatted file size, e.g. "45.2 MB". */
    public String getFileSize() {
        return fileSize;
    }

    public String getSize() {
        return fileSize;
    }

    public String getSource() {
        return fileSize;
    }

    public String getDownloadInfo() {
        return fileSize;
    }

    /** The row label of the quality pickers: the formatted size. */
    public String getLabel() {
        return fileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(height);
        dest.writeString(fileSize);
        dest.writeString(url);
        dest.writeString(captionsJson);
    }

    public static final Creator<VideoSource> CREATOR = new Creator<VideoSource>() {
        @Override
        public VideoSource createFromParcel(Parcel in) {
            return new VideoSource(in);
        }

        @Override
        public VideoSource[] newArray(int size) {
            return new VideoSource[size];
        }
    };
}
