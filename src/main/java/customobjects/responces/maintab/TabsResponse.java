/*
 * Represents one tab from the JSON with its id and name strings, and can be written to and rebuilt
 * from an Android Parcel, which TabBarData does when it flattens its tab list.
 */
package customobjects.responces.maintab;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TabsResponse implements Parcelable {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * TabBarData's Parcel constructor uses this to rebuild each list element.
     */
    public static final Creator<TabsResponse> CREATOR = new Creator<TabsResponse>() {
        @Override
        public TabsResponse createFromParcel(Parcel in) {
            return new TabsResponse(in);
        }

        @Override
        public TabsResponse[] newArray(int size) {
            return new TabsResponse[size];
        }
    };

    public static Creator<TabsResponse> getCREATOR() {
        return CREATOR;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "TabsResponse{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    /**
     * Reads id before name to mirror writeToParcel, because Parcel strings are positional.
     * Changing one order without the other swaps the two values.
     */
    protected TabsResponse(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }
}
