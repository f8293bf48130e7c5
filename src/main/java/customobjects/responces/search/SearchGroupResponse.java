/*
 * Top-level reply of a group search, as in the sample JSON. It holds a SearchGroupData payload
 * listing groups with a content type, name, orientation and id, plus status, response code and
 * message strings. It is Parcelable so the parsed reply can be handed on whole. The payload is
 * written first with writeParcelable, then the three strings, and all are read back in the same
 * order.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchGroupResponse implements Parcelable {
    /**
     * {
     * "data": {
     * "results": [
     * {
     * "content_type": "seasons",
     * "name": "Mashpair",
     * "orientation": "landscape",
     * "id": "2"
     * },
     */
    @SerializedName("data")
    private SearchGroupData data;

    @SerializedName("status")
    private String status;

    @SerializedName("resp_code")
    private String respCode;

    @SerializedName("message")
    private String message;

    public static final Parcelable.Creator<SearchGroupResponse> CREATOR = new Parcelable.Creator<SearchGroupResponse>() {
        @Override
        public SearchGroupResponse createFromParcel(Parcel in) {
            return new SearchGroupResponse(in);
        }

        @Override
        public SearchGroupResponse[] newArray(int size) {
            return new SearchGroupResponse[size];
        }
    };

    public static Parcelable.Creator<SearchGroupResponse> getCREATOR() {
        return CREATOR;
    }

    public SearchGroupData getData() {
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the payload with its class name ahead of the strings; a null payload is recorded
        // as null and comes back as null.
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.status);
        dest.writeString(this.respCode);
        dest.writeString(this.message);
    }

    protected SearchGroupResponse(Parcel in) {
        // Passes SearchGroupData's class loader so the class name that writeParcelable stored can
        // be resolved.
        this.data = in.readParcelable(SearchGroupData.class.getClassLoader());
        this.status = in.readString();
        this.respCode = in.readString();
        this.message = in.readString();
    }
}
