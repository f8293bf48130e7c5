/*
 * Holds one page of continue-watching episodes along with status and app-update fields. Gson fills
 * the fields from the JSON keys in the annotations. The class is Parcelable, so a parsed response
 * can travel between Android components. writeToParcel and the Parcel constructor must handle the
 * fields in exactly the same order, because a Parcel is read back positionally.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetContinueWatchList implements Parcelable {

    /**
     * Primitive int, so it stays 0 when the key is absent from the JSON.
     */
    @SerializedName("end_of_page")
    private int endOfPage;
    @SerializedName("update_app")
    private String updateApp;
    @SerializedName("resp_code")
    private String respCode;
    @SerializedName("force_update_send_time")
    private String forceUpdateSendTime;
    @SerializedName("episodes")
    private ArrayList<ContinueWatchEpisodeBean> continueWatchEpisodes;
    @SerializedName("status")
    private String status;

    public GetContinueWatchList() {
    }

    /**
     * Returns the same static CREATOR instance that Android finds by reflection.
     */
    public static Creator<GetContinueWatchList> getCREATOR() {
        return CREATOR;
    }

    public ArrayList<ContinueWatchEpisodeBean> getContinueWatchEpisodes() {
        return continueWatchEpisodes;
    }

    public int getEndOfPage() {
        return endOfPage;
    }

    public String getForceUpdateSendTime() {
        return forceUpdateSendTime;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdateApp() {
        return updateApp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is int, three strings, typed list, string. The Parcel constructor reads
        // in this order, so any new field must be added at the same position in both places.
        dest.writeInt(this.endOfPage);
        dest.writeString(this.updateApp);
        dest.writeString(this.respCode);
        dest.writeString(this.forceUpdateSendTime);
        // writeTypedList writes a -1 length for a null list, and createTypedArrayList then returns
        // null, so a missing episodes list comes back as null rather than empty.
        dest.writeTypedList(this.continueWatchEpisodes);
        dest.writeString(this.status);
    }

    protected GetContinueWatchList(Parcel in) {
        this.endOfPage = in.readInt();
        this.updateApp = in.readString();
        this.respCode = in.readString();
        this.forceUpdateSendTime = in.readString();
        this.continueWatchEpisodes = in.createTypedArrayList(ContinueWatchEpisodeBean.CREATOR);
        this.status = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<GetContinueWatchList> CREATOR = new Parcelable.Creator<GetContinueWatchList>() {
        @Override
        public GetContinueWatchList createFromParcel(Parcel source) {
            return new GetContinueWatchList(source);
        }

        @Override
        public GetContinueWatchList[] newArray(int size) {
            return new GetContinueWatchList[size];
        }
    };
}
