/*
 * Binds the JSON reply to a watchlist change through Gson, with every field a String. It is
 * Parcelable, so it can be handed between Android components. The Parcel constructor reads
 * resp_code, status, message and watchlist in the order that writeToParcel writes them.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PutWatchList implements Parcelable {

    @SerializedName("resp_code")
    String resp_code;
    @SerializedName("status")
    String status;
    @SerializedName("message")
    String message;
    @SerializedName("watchlist")
    String watchlist;

    public static final Creator<PutWatchList> CREATOR = new Creator<PutWatchList>() {
        @Override
        public PutWatchList createFromParcel(Parcel in) {
            return new PutWatchList(in);
        }

        @Override
        public PutWatchList[] newArray(int size) {
            return new PutWatchList[size];
        }
    };

    public String getMessage() {
        return message;
    }

    public String getResp_code() {
        return resp_code;
    }

    public String getStatus() {
        return status;
    }

    public String getWatchlist() {
        return watchlist;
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
        dest.writeString(this.watchlist);
    }

    /**
     * Gson can use this constructor. Any key missing from the JSON leaves its field null.
     */
    public PutWatchList() {
    }

    protected PutWatchList(Parcel in) {
        this.resp_code = in.readString();
        this.status = in.readString();
        this.message = in.readString();
        this.watchlist = in.readString();
    }
}
