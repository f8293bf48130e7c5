/*
 * Envelope of the grouped search reply: the SearchQueryContentGroupData body under "data" and the
 * status, resp_code and message strings. Gson fills it from JSON, and it can be passed through a
 * Parcel as the nested data parcelable followed by the three strings. The Parcel constructor reads
 * them back in that same order. Only getters are exposed.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchQueryContentGroupResponse implements Parcelable {

    @SerializedName("data")
    private SearchQueryContentGroupData queryContentData;

    @SerializedName("status")
    private String status;

    /**
     * Kept as a String, unlike the int responseCode in SearchLandingResponse, so callers must
     * compare it as text.
     */
    @SerializedName("resp_code")
    private String respCode;

    @SerializedName("message")
    private String message;

    public static final Creator<SearchQueryContentGroupResponse> CREATOR = new Creator<SearchQueryContentGroupResponse>() {
        @Override
        public SearchQueryContentGroupResponse createFromParcel(Parcel in) {
            return new SearchQueryContentGroupResponse(in);
        }

        @Override
        public SearchQueryContentGroupResponse[] newArray(int size) {
            return new SearchQueryContentGroupResponse[size];
        }
    };

    /**
     * The class loader of SearchQueryContentGroupData lets readParcelable resolve the class name
     * that writeParcelable stored; a null body comes back as null.
     */
    protected SearchQueryContentGroupResponse(Parcel in) {
        queryContentData = in.readParcelable(SearchQueryContentGroupData.class.getClassLoader());
        status = in.readString();
        respCode = in.readString();
        message = in.readString();
    }

    public static Creator<SearchQueryContentGroupResponse> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessage() {
        return message;
    }

    public SearchQueryContentGroupData getQueryContentData() {
        return queryContentData;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The nested body goes first, and then the three strings in the order the Parcel constructor
     * reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(queryContentData, flags);
        dest.writeString(status);
        dest.writeString(respCode);
        dest.writeString(message);
    }
}
