/*
 * Holds a preview's channel logo URL, like and comment counts (as strings), name and a
 * custom-preview flag, filled from JSON by Gson through the SerializedName keys and passed between
 * Android components as a Parcelable. writeToParcel and the protected Parcel constructor handle
 * the five fields in the same order, because a Parcel is read back by position. CREATOR is what
 * Android calls to rebuild an instance from a Parcel.
 */
package customobjects.responces.playfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PreViewInfo implements Parcelable {

    @SerializedName("channel_logo_url")
    private String channelLogoUrl;
    @SerializedName("likes")
    private String likes;
    @SerializedName("comments")
    private String comments;
    @SerializedName("name")
    private String name;
    /**
     * Boxed, so a missing "is_custom_preview" key leaves it null rather than false;
     * getCustomPreview keeps that null away from callers.
     */
    @SerializedName("is_custom_preview")
    private Boolean isCustomPreview;

    public PreViewInfo() {
    }

    public static final Creator<PreViewInfo> CREATOR = new Creator<PreViewInfo>() {
        @Override
        public PreViewInfo createFromParcel(Parcel in) {
            return new PreViewInfo(in);
        }

        @Override
        public PreViewInfo[] newArray(int size) {
            return new PreViewInfo[size];
        }
    };

    public static Parcelable.Creator<PreViewInfo> getCREATOR() {
        return CREATOR;
    }

    public String getChannelLogoUrl() {
        return channelLogoUrl;
    }

    public String getComments() {
        return comments;
    }

    /**
     * Returns false when the field is null, so callers can unbox the result without checking for
     * null first.
     */
    public Boolean getCustomPreview() {
        if (isCustomPreview != null)
            return isCustomPreview;
        return new Boolean(false);
    }

    public String getLikes() {
        return likes;
    }

    public String getName() {
        return name;
    }

    public void setCustomPreview(Boolean customPreview) {
        isCustomPreview = customPreview;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    public String toString() {
        return "PreViewInfo{" +
                "channelLogoUrl='" + channelLogoUrl + '\'' +
                ", likes='" + likes + '\'' +
                ", comments='" + comments + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelLogoUrl);
        dest.writeString(likes);
        dest.writeString(comments);
        dest.writeString(name);
        // writeValue tags the value with its type, so a null flag survives the round trip and
        // readValue below gives null back.
        dest.writeValue(isCustomPreview);
    }

    protected PreViewInfo(Parcel in) {
        channelLogoUrl = in.readString();
        likes = in.readString();
        comments = in.readString();
        name = in.readString();
        isCustomPreview = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }
}
