/*
 * One group entry in a group search reply: a content type such as "seasons", a display name, an
 * orientation such as "landscape" and an id, all strings. Gson fills it from JSON, the
 * four-argument constructor builds one by hand, and the Parcelable methods let lists of it be
 * carried inside SearchGroupData. The fields are parcelled in declaration order: contentType,
 * name, orientation, id.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchGroupResults implements Parcelable {

    /**
     * "content_type": "seasons",
     * "name": "Mashpair",
     * "orientation": "landscape",
     * "id": "2"
     */

    @SerializedName("content_type")
    private String contentType;

    @SerializedName("name")
    private String name;

    @SerializedName("orientation")
    private String orientation;

    @SerializedName("id")
    private String id;

    public static final Parcelable.Creator<SearchGroupResults> CREATOR = new Parcelable.Creator<SearchGroupResults>() {
        @Override
        public SearchGroupResults createFromParcel(Parcel in) {
            return new SearchGroupResults(in);
        }

        @Override
        public SearchGroupResults[] newArray(int size) {
            return new SearchGroupResults[size];
        }
    };

    /**
     * Takes the four values in field order. There are no setters, so the values stay fixed once
     * the object is built.
     */
    public SearchGroupResults(String contentType, String name, String orientation, String id) {
        this.contentType = contentType;
        this.name = name;
        this.orientation = orientation;
        this.id = id;
    }

    public static Parcelable.Creator<SearchGroupResults> getCREATOR() {
        return CREATOR;
    }

    public String getContentType() {
        return contentType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        return "SearchGroupResults{" +
                "contentType='" + contentType + '\'' +
                ", name='" + name + '\'' +
                ", orientation='" + orientation + '\'' +
                ", id='" + id + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.contentType);
        dest.writeString(this.name);
        dest.writeString(this.orientation);
        dest.writeString(this.id);
    }

    /**
     * Reads the four strings in the order writeToParcel wrote them; changing the order on only one
     * side would, for example, put the orientation into name.
     */
    protected SearchGroupResults(Parcel in) {
        this.contentType = in.readString();
        this.name = in.readString();
        this.orientation = in.readString();
        this.id = in.readString();
    }
}
