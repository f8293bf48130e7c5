/*
 * Wraps a LikesComments object under the JSON key data, together with status and response code. It
 * is Parcelable. The parcel order differs from the declaration order: status, response code, then
 * the nested object. Both writeToParcel and the Parcel constructor follow that order.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LikesCommentsResult implements Parcelable {

    /**
     * Gson fills this from the data key. It is null when the key is absent.
     */
    @SerializedName("data")
    LikesComments likesComments;

    @SerializedName("status")
    String status;

    @SerializedName("resp_code")
    String resp_code;

    public LikesCommentsResult() {
    }

    public LikesComments getLikesComments() {
        return likesComments;
    }

    public String getResp_code() {
        return resp_code;
    }

    public String getStatus() {
        return status;
    }

    public void setLikesComments(LikesComments likesComments) {
        this.likesComments = likesComments;
    }

    public void setResp_code(String resp_code) {
        this.resp_code = resp_code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Status and resp_code are written before the nested object even though the field is
        // declared first. The constructor mirrors this, so both must change together.
        dest.writeString(this.status);
        dest.writeString(this.resp_code);
        dest.writeParcelable(this.likesComments, flags);
    }

    protected LikesCommentsResult(Parcel in) {
        this.status = in.readString();
        this.resp_code = in.readString();
        // The LikesComments class loader lets readParcelable locate that class's CREATOR. A null
        // written earlier comes back as null.
        this.likesComments = in.readParcelable(LikesComments.class.getClassLoader());
    }

    /**
     * Android finds this public static field by name to rebuild LikesCommentsResult instances from
     * a Parcel.
     */
    public static final Parcelable.Creator<LikesCommentsResult> CREATOR = new Parcelable.Creator<LikesCommentsResult>() {
        @Override
        public LikesCommentsResult createFromParcel(Parcel source) {
            return new LikesCommentsResult(source);
        }

        @Override
        public LikesCommentsResult[] newArray(int size) {
            return new LikesCommentsResult[size];
        }
    };
}
