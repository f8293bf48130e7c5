/*
 * Holds a page of watchlist entries with status fields, a size and paging counters, filled by
 * Gson. It is Parcelable. writeToParcel and the Parcel constructor must keep the same field order:
 * three strings, an int, a typed array, then two ints.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GetWatchList implements Parcelable {

    @SerializedName("resp_code")
    String resp_code;

    @SerializedName("status")
    String status;

    @SerializedName("message")
    String message;

    /**
     * The size comes straight from the JSON. Nothing here ties it to the length of episode_list.
     */
    @SerializedName("size")
    int size;

    /**
     * JSON key watchlist maps to this array. It is null when the key is absent.
     */
    @SerializedName("watchlist")
    WatchListEpisodeBean[] episode_list;

    /**
     * Together, end_of_page and total_pages are the paging data. Both default to 0 when missing.
     */
    @SerializedName("end_of_page")
    int end_of_page;

    @SerializedName("total_pages")
    int total_pages;

    public GetWatchList() {
    }

    /**
     * Returns the static CREATOR that Android uses by name.
     */
    public static Creator<GetWatchList> getCREATOR() {
        return CREATOR;
    }

    public int getEndOfPage() {
        return end_of_page;
    }

    public WatchListEpisodeBean[] getEpisodeList() {
        return episode_list;
    }

    public String getMessage() {
        return message;
    }

    public String getResp_code() {
        return resp_code;
    }

    public int getSize() {
        return size;
    }

    public String getStatus() {
        return status;
    }

    public int getTotalPages() {
        return total_pages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resp_code);
        dest.writeString(this.status);
        dest.writeString(this.message);
        dest.writeInt(this.size);
        // writeTypedArray writes -1 for a null array, and createTypedArray returns null for it.
        // The array sits between size and end_of_page, and the reader must match that position.
        dest.writeTypedArray(this.episode_list, flags);
        dest.writeInt(this.end_of_page);
        dest.writeInt(this.total_pages);
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. A mismatch would shift every
     * later value.
     */
    protected GetWatchList(Parcel in) {
        this.resp_code = in.readString();
        this.status = in.readString();
        this.message = in.readString();
        this.size = in.readInt();
        this.episode_list = in.createTypedArray(WatchListEpisodeBean.CREATOR);
        this.end_of_page = in.readInt();
        this.total_pages = in.readInt();
    }

    /**
     * Android finds this public static field by name to unparcel GetWatchList instances.
     */
    public static final Parcelable.Creator<GetWatchList> CREATOR = new Parcelable.Creator<GetWatchList>() {
        @Override
        public GetWatchList createFromParcel(Parcel source) {
            return new GetWatchList(source);
        }

        @Override
        public GetWatchList[] newArray(int size) {
            return new GetWatchList[size];
        }
    };
}
