/*
 * Holds one page of followed items from the JSON keys results and end_of_page. It round-trips
 * through an Android Parcel as a typed list of MyFollowingFeedsBean, followed by the page value as
 * an int.
 */
package customobjects.responces.myfollowing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyFollowingFeeds implements Parcelable {
    @SerializedName("results")
    private List<MyFollowingFeedsBean>myFollowingFeedsBeanList;

    /**
     * Stored as a plain int, so it stays 0 when Gson finds no end_of_page key or when the object
     * is made with the empty constructor.
     */
    @SerializedName("end_of_page")
    private int endOfPage;

    public static final Creator<MyFollowingFeeds> CREATOR = new Creator<MyFollowingFeeds>() {
        @Override
        public MyFollowingFeeds createFromParcel(Parcel in) {
            return new MyFollowingFeeds(in);
        }

        @Override
        public MyFollowingFeeds[] newArray(int size) {
            return new MyFollowingFeeds[size];
        }
    };

    public MyFollowingFeeds() {
    }

    public int getEndOfPage() {
        return endOfPage;
    }

    public List<MyFollowingFeedsBean> getMyFollowingFeedsBeanList() {
        return myFollowingFeedsBeanList;
    }

    @Override
    public String toString() {
        return "MyFollowingFeeds{" +
                "myFollowingFeedsBeanList=" + myFollowingFeedsBeanList +
                ", endOfPage=" + endOfPage +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.myFollowingFeedsBeanList);
        dest.writeInt(this.endOfPage);
    }

    protected MyFollowingFeeds(Parcel in) {
        // The list must be read before endOfPage because writeToParcel writes it first. Each
        // element is rebuilt through MyFollowingFeedsBean.CREATOR.
        this.myFollowingFeedsBeanList = in.createTypedArrayList(MyFollowingFeedsBean.CREATOR);
        this.endOfPage = in.readInt();
    }
}
