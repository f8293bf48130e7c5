/*
 * Top-level reply for a group's contents, parsed by Gson from JSON: status, response code and
 * message strings around a SearchGroupContentData payload. As a Parcelable it nests the payload,
 * so the items, the end_of_page int and the version travel together in one Bundle. Unlike the
 * other Parcelable responses here it has no getCREATOR helper, so callers use the CREATOR field
 * directly.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchGroupDetailsResponse implements Parcelable {
    @SerializedName("data")
    private SearchGroupContentData data;


    @SerializedName("status")
    private String status;

    @SerializedName("resp_code")
    private String respCode;

    @SerializedName("message")
    private String message;

    public static final Creator<SearchGroupDetailsResponse> CREATOR = new Creator<SearchGroupDetailsResponse>() {
        @Override
        public SearchGroupDetailsResponse createFromParcel(Parcel in) {
            return new SearchGroupDetailsResponse(in);
        }

        @Override
        public SearchGroupDetailsResponse[] newArray(int size) {
            return new SearchGroupDetailsResponse[size];
        }
    };

    public SearchGroupContentData getData() {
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
        return "SearchGroupDetailsResponse{" +
                "data=" + data +
                ", status='" + status + '\'' +
                ", respCode='" + respCode + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The payload goes first, written with its class name, followed by the three strings, and
        // the constructor reads them in this same order.
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.status);
        dest.writeString(this.respCode);
        dest.writeString(this.message);
    }

    protected SearchGroupDetailsResponse(Parcel in) {
        // The class loader lets readParcelable resolve the SearchGroupContentData name that
        // writeParcelable stored; a null payload reads back as null.
        this.data = in.readParcelable(SearchGroupContentData.class.getClassLoader());
        this.status = in.readString();
        this.respCode = in.readString();
        this.message = in.readString();
    }
}
