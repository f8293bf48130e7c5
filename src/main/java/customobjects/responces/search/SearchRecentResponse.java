/*
 * Models the outer envelope of a recent-search reply: Gson fills the message, status and response
 * code strings from the top-level JSON keys, and fills SearchRecentData from the nested "data"
 * object. The class can be parcelled by writing the three strings and then the nested
 * SearchRecentData, and the Parcel constructor reads them back in that same order.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchRecentResponse implements Parcelable {
    @SerializedName("message")
    private String message;
    @SerializedName("status")
    private String status;
    @SerializedName("resp_code")
    private String respCode;
    @SerializedName("data")
    private SearchRecentData searchData;
    protected SearchRecentResponse(Parcel in) {
        message = in.readString();
        status = in.readString();
        respCode = in.readString();
        // The class loader of SearchRecentData lets readParcelable find the nested type's CREATOR;
        // a null searchData was written as null and comes back as null.
        searchData = in.readParcelable(SearchRecentData.class.getClassLoader());
    }

    public static final Creator<SearchRecentResponse> CREATOR = new Creator<SearchRecentResponse>() {
        @Override
        public SearchRecentResponse createFromParcel(Parcel in) {
            return new SearchRecentResponse(in);
        }

        @Override
        public SearchRecentResponse[] newArray(int size) {
            return new SearchRecentResponse[size];
        }
    };

    public static Creator<SearchRecentResponse> getCREATOR() {
        return CREATOR;
    }

    public String getMessage() {
        return message;
    }

    public String getRespCode() {
        return respCode;
    }

    public SearchRecentData getSearchData() {
        return searchData;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "SearchRecentResponse{" +
                "message='" + message + '\'' +
                ", status='" + status + '\'' +
                ", respCode='" + respCode + '\'' +
                ", searchData=" + searchData +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(status);
        dest.writeString(respCode);
        // Passes the caller's flags on to the nested object so it is written under the same rules
        // as its parent.
        dest.writeParcelable(searchData, flags);
    }
}
