/*
 * Holds like and comment counts as strings. It is filled by Gson when nested under another
 * response, and it is Parcelable. writeToParcel writes comments then likes, and the Parcel
 * constructor reads them back in that order.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LikesComments implements Parcelable {

    /**
     * The counts are strings, not numbers, so callers parse them before comparing or adding.
     */
    @SerializedName("comments")
    String comments;

    @SerializedName("likes")
    String likes;

    /**
     * The no-arg constructor lets an instance be created empty and filled through the setters.
     */
    public LikesComments() {
    }

    public String getComments() {
        return comments;
    }

    public String getLikes() {
        return likes;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Comments first, likes second; the Parcel constructor depends on this order.
        dest.writeString(this.comments);
        dest.writeString(this.likes);
    }

    protected LikesComments(Parcel in) {
        this.comments = in.readString();
        this.likes = in.readString();
    }

    /**
     * Android finds this public static field by name when unparceling a LikesComments, including
     * when it is nested in LikesCommentsResult.
     */
    public static final Parcelable.Creator<LikesComments> CREATOR = new Parcelable.Creator<LikesComments>() {
        @Override
        public LikesComments createFromParcel(Parcel source) {
            return new LikesComments(source);
        }

        @Override
        public LikesComments[] newArray(int size) {
            return new LikesComments[size];
        }
    };
}
