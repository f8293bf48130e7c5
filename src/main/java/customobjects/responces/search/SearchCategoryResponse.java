/*
 * Top-level reply of a category search, parsed by Gson: response code, status and message strings
 * plus a SearchCategoryData payload that holds the matched categories. As a Parcelable it nests
 * the payload with writeParcelable, so the whole reply, list included, can travel in one Bundle.
 * The three strings and the nested object are written and read in the same order.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchCategoryResponse implements Parcelable {


    /**
     * {"resp_code":"2001","status":"valid","message":"searched for playfeed tag->pep and found  2 results",
     * "data":{"end_of_page":1,"categories":[{"id":"1","logo_url":"...","name":"pep"},
     */
    @SerializedName("resp_code")
    private String respCode;

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    /**
     * Null when the reply has no "data" key, and getData passes that null through unchanged.
     */
    @SerializedName("data")
    private SearchCategoryData data;



    public static final Creator<SearchCategoryResponse> CREATOR = new Creator<SearchCategoryResponse>() {
        @Override
        public SearchCategoryResponse createFromParcel(Parcel in) {
            return new SearchCategoryResponse(in);
        }

        @Override
        public SearchCategoryResponse[] newArray(int size) {
            return new SearchCategoryResponse[size];
        }
    };

    public static Parcelable.Creator<SearchCategoryResponse> getCREATOR() {
        return CREATOR;
    }

    public SearchCategoryData getData() {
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
        return "SearchCategoryResponse{" +
                "respCode='" + respCode + '\'' +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.respCode);
        dest.writeString(this.status);
        dest.writeString(this.message);
        // writeParcelable records the class name before the object, so the reader must supply a
        // class loader that can load SearchCategoryData, as the constructor below does.
        dest.writeParcelable(this.data, flags);

    }

    protected SearchCategoryResponse(Parcel in) {

        this.respCode = in.readString();
        this.status = in.readString();
        this.message = in.readString();
        // readParcelable returns null when null was written, so a reply without data round-trips
        // unchanged.
        this.data = in.readParcelable(SearchCategoryData.class.getClassLoader());

    }



}
