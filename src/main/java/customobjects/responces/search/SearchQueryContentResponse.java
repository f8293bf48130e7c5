/*
 * Envelope of the flat search query reply: the SearchQueryContentData body under "data" and the
 * status, resp_code and message strings. Gson fills it from JSON. It crosses a Parcel as the
 * nested data parcelable followed by the three strings, with the Parcel constructor reading them
 * in that same order. toString chains into the body's toString, which prints each result in the
 * list. There are no setters, so the fields change only through Gson or the Parcel constructor.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchQueryContentResponse implements Parcelable {

    @SerializedName("data")
    private SearchQueryContentData queryContentData;

    @SerializedName("status")
    private String status;

    @SerializedName("resp_code")
    private String respCode;

    @SerializedName("message")
    private String message;

    public static final Creator<SearchQueryContentResponse> CREATOR = new Creator<SearchQueryContentResponse>() {
        @Override
        public SearchQueryContentResponse createFromParcel(Parcel in) {
            return new SearchQueryContentResponse(in);
        }

        @Override
        public SearchQueryContentResponse[] newArray(int size) {
            return new SearchQueryContentResponse[size];
        }
    };

    /**
     * Returns the same static CREATOR instance.
     */
    public static Creator<SearchQueryContentResponse> getCREATOR() {
        return CREATOR;
    }

    /**
     * The data part comes from SearchQueryContentData.toString, and that in turn prints its
     * results list and version.
     */
    @Override
    public String toString() {
        return "SearchQueryContentResponse{" +
                "queryContentData=" + queryContentData +
                ", status='" + status + '\'' +
                ", respCode='" + respCode + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Reads the body with SearchQueryContentData's class loader so the class name stored by
     * writeParcelable resolves; the strings follow in write order.
     */
    protected SearchQueryContentResponse(Parcel in) {
        queryContentData = in.readParcelable(SearchQueryContentData.class.getClassLoader());
        status = in.readString();
        respCode = in.readString();
        message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessage() {
        return message;
    }

    public SearchQueryContentData getQueryContentData() {
        return queryContentData;
    }

    /**
     * Returns the raw resp_code text; it is a String here, not an int.
     */
    public String getRespCode() {
        return respCode;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The order must match the Parcel constructor: body, status, respCode, message.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(queryContentData, flags);
        dest.writeString(status);
        dest.writeString(respCode);
        dest.writeString(message);
    }
}
