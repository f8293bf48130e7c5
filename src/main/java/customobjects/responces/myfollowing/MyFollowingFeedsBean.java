/*
 * Describes one followed entry with id, name and logo URL strings from JSON, plus a viewType
 * integer that carries no SerializedName annotation and that callers can change through
 * setViewType. All four fields are written to an Android Parcel and read back in the same order.
 */
package customobjects.responces.myfollowing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MyFollowingFeedsBean implements Parcelable {
    /**
     * Starts at 2 for objects made by the no-argument constructor. The Integer constructor
     * replaces it, and the Parcel constructor overwrites it with the stored value.
     */
    Integer viewType=2;
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("logo_url")
    private String logo_url;

    public static final Creator<MyFollowingFeedsBean> CREATOR = new Creator<MyFollowingFeedsBean>() {
        @Override
        public MyFollowingFeedsBean createFromParcel(Parcel in) {
            return new MyFollowingFeedsBean(in);
        }

        @Override
        public MyFollowingFeedsBean[] newArray(int size) {
            return new MyFollowingFeedsBean[size];
        }
    };

    public MyFollowingFeedsBean() {
    }

    public String getId() {
        return id;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getName() {
        return name;
    }

    public Integer getViewType() {
        return viewType;
    }

    public void setViewType(Integer viewType) {
        this.viewType = viewType;
    }

    @Override
    public String toString() {
        return "MyFollowingFeedsBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", logo_url='" + logo_url + '\'' +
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
        dest.writeString(this.logo_url);
        // writeValue records a type tag along with the value, so a null viewType survives the
        // round trip, whereas unboxing it for writeInt would throw.
        dest.writeValue(this.viewType);
    }

    public MyFollowingFeedsBean(Integer viewType) {
        this.viewType = viewType;
    }
    protected MyFollowingFeedsBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.logo_url = in.readString();
        this.viewType = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
