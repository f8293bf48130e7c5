/*
 * Top-level envelope of the liked-episodes reply: "data" holds a MyLikesData, which in turn holds
 * MyLikesEpisodes, beside the "status" and "resp_code" strings kept as sent. Parceling follows the
 * same chain, each level writing its child with writeParcelable and reading it back through that
 * child's CREATOR.
 */
package customobjects.responces.mylikes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MyLikesResponse implements Parcelable {

    @SerializedName("data")
    private MyLikesData myLikesData;
    @SerializedName("status")
    private String status;
    @SerializedName("resp_code")
    private String respCode;

    /**
     * Reads in the exact order writeToParcel writes, data then status then respCode; changing one
     * side alone shifts every later field.
     */
    protected MyLikesResponse(Parcel in) {
        myLikesData = in.readParcelable(MyLikesData.class.getClassLoader());
        status = in.readString();
        respCode = in.readString();
    }

    /**
     * Required by Parcelable; Android looks up this static field to rebuild single instances and
     * arrays.
     */
    public static final Creator<MyLikesResponse> CREATOR = new Creator<MyLikesResponse>() {
        @Override
        public MyLikesResponse createFromParcel(Parcel in) {
            return new MyLikesResponse(in);
        }

        @Override
        public MyLikesResponse[] newArray(int size) {
            return new MyLikesResponse[size];
        }
    };

    public static Creator<MyLikesResponse> getCREATOR() {
        return CREATOR;
    }

    public MyLikesData getMyLikesData() {
        return myLikesData;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "MyLikesResponse{" +
                "myLikesData=" + myLikesData +
                ", status='" + status + '\'' +
                ", respCode='" + respCode + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(myLikesData, flags);
        dest.writeString(status);
        dest.writeString(respCode);
    }
}
