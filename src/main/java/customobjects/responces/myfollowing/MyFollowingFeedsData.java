/*
 * Wraps the MyFollowingFeeds page found under the JSON key channels, sitting between
 * MyFollowingFeedsResponse and the page itself. It passes that page through an Android Parcel as a
 * single nested Parcelable.
 */
package customobjects.responces.myfollowing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MyFollowingFeedsData implements Parcelable {
    @SerializedName("channels")
    private MyFollowingFeeds myFollowingFeeds;
    public static final Creator<MyFollowingFeedsData> CREATOR = new Creator<MyFollowingFeedsData>() {
        @Override
        public MyFollowingFeedsData createFromParcel(Parcel in) {
            return new MyFollowingFeedsData(in);
        }

        @Override
        public MyFollowingFeedsData[] newArray(int size) {
            return new MyFollowingFeedsData[size];
        }
    };

    public MyFollowingFeedsData() {
    }

    public MyFollowingFeeds getMyFollowingFeeds() {
        return myFollowingFeeds;
    }

    @Override
    public String toString() {
        return "MyFollowingFeedsData{" +
                "myFollowingFeeds=" + myFollowingFeeds +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the nested object's class name before its fields. The
        // constructor's readParcelable uses that name, with the given class loader, to rebuild the
        // object.
        dest.writeParcelable(this.myFollowingFeeds, flags);
    }

    protected MyFollowingFeedsData(Parcel in) {
        this.myFollowingFeeds = in.readParcelable(MyFollowingFeeds.class.getClassLoader());
    }
}
