/*
 * Holds the details of one video returned by the request in EdgeApiInterface: account id, name,
 * update time, thumbnail, playable sources and caption tracks. Gson fills the outer fields by
 * their SerializedName keys, then builds a VideoSource for each element of "sources" and a
 * CaptionDeails for each element of "text_tracks". Each CaptionDeails in turn holds its own list
 * of CaptionSource entries from its own "sources" key, so caption file addresses sit two levels
 * down. The class only exposes getters, so after parsing the data is read-only through this API.
 * toString prints the outer fields and the video sources, which is useful in logs.
 */
package customobjects.responces.channel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EdgeResponse {

    @SerializedName("account_id")
    private String accountId;

    @SerializedName("sources")
    private List<VideoSource> videoSources;

    @SerializedName("text_tracks")
    private List<CaptionDeails> tracksList;

    @SerializedName("name")
    private String name;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("thumbnail")
    private String thumbnail;

    public String getAccountId() {
        return accountId;
    }

    public List<VideoSource> getVideoSources() {
        return videoSources;
    }

    public String getName() {
        return name;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public List<CaptionDeails> getTracksList() {
        return tracksList;
    }

    /**
     * One playable rendition of the video, with its size, dimensions, bitrate, duration,
     * container, codec and address in src. The numeric fields stay 0 when the JSON omits them.
     */
    public class VideoSource {

        @SerializedName("avg_bitrate")
        private long avgBitrate;

        @SerializedName("width")
        private int width;

        @SerializedName("src")
        private String src;

        @SerializedName("size")
        private long size;

        @SerializedName("height")
        private int height;

        @SerializedName("duration")
        private long duration;

        @SerializedName("container")
        private String container;

        @SerializedName("codec")
        private String codec;

        @SerializedName("asset_id")
        private String assetId;

        public long getAvgBitrate() {
            return avgBitrate;
        }

        public int getWidth() {
            return width;
        }

        public String getSrc() {
            return src;
        }

        public long getSize() {
            return size;
        }

        public int getHeight() {
            return height;
        }

        public long getDuration() {
            return duration;
        }

        public String getContainer() {
            return container;
        }

        public String getCodec() {
            return codec;
        }

        public String getAssetId() {
            return assetId;
        }

        @Override
        public String toString() {
            // Used when the outer toString prints the videoSources list, since List.toString calls
            // this for each element.
            return "VideoSource{" +
                    "avgBitrate=" + avgBitrate +
                    ", width=" + width +
                    ", src='" + src + '\'' +
                    ", size=" + size +
                    ", height=" + height +
                    ", duration=" + duration +
                    ", container='" + container + '\'' +
                    ", codec='" + codec + '\'' +
                    ", assetId='" + assetId + '\'' +
                    '}';
        }
    }

    /**
     * One text track, carrying its label and MIME type along with the files that hold it.
     */
    public class CaptionDeails {

        @SerializedName("sources")
        private List<CaptionSource> captionSourceList;

        @SerializedName("label")
        private String label;

        @SerializedName("mime_type")
        private String mimeType;

        public List<CaptionSource> getCaptionSourceList() {
            return captionSourceList;
        }

        public String getLabel() {
            return label;
        }

        public String getMimeType() {
            return mimeType;
        }

        /**
         * A single caption file; getCaptionSrc returns its "src" value.
         */
        public class CaptionSource {

            @SerializedName("src")
            String src;

            public String getCaptionSrc() {
                return src;
            }
        }

    }


    /**
     * Lists accountId, videoSources, name, updatedAt and thumbnail; tracksList does not appear in
     * this text.
     */
    @Override
    public String toString() {
        return "EdgeResponse{" +
                "accountId='" + accountId + '\'' +
                ", videoSources=" + videoSources +
                ", name='" + name + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                '}';
    }
}
