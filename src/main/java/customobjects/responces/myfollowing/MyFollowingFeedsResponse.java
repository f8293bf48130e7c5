/*
 * Top of the followed-items reply: message, resp_code and status map to strings, and data maps to
 * a MyFollowingFeedsData. That object in turn holds the MyFollowingFeeds page of
 * MyFollowingFeedsBean entries. The whole tree can be written to an Android Parcel and rebuilt
 * through CREATOR, with each level reading its fields in the order it wrote them.
 */
package customobjects.responces.myfollowing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MyFollowingFeedsResponse implements Parcelable {
    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private MyFollowingFeedsData data;

    @SerializedName("resp_code")
    private String respCode;

    @SerializedName("status")
    private String status;

    public static final Creator<MyFollowingFeedsResponse> CREATOR = new Creator<MyFollowingFeedsResponse>() {
        @Override
        public MyFollowingFeedsResponse createFromParcel(Parcel in) {
            return new MyFollowingFeedsResponse(in);
        }

        @Override
        public MyFollowingFeedsResponse[] newArray(int size) {
            return new MyFollowingFeedsResponse[size];
        }
    };

    /**
     * Leaves every field null, so the getters return null until Gson fills them.
     */
    public MyFollowingFeedsResponse() {
    }

    public MyFollowingFeedsData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "MyFollowingFeedsResponse{" +
                "message='" + message + '\'' +
                ", data=" + data +
                ", respCode='" + respCode + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        // The nested data sits between message and respCode, so the constructor must read it
        // second. Moving either line on its own shifts every later read.
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.respCode);
        dest.writeString(this.status);
    }

    protected MyFollowingFeedsResponse(Parcel in) {
        this.message = in.readString();
        this.data = in.readParcelable(MyFollowingFeedsData.class.getClassLoader());
        this.respCode = in.readString();
        this.status = in.readString();
    }
}
