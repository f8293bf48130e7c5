/*
 * Holds a reply whose message, resp_code and status keys map to strings, and whose data key maps
 * to a nested TabListData that wraps a list of Tabs. Both levels implement Parcelable. The outer
 * object writes its three strings and then the nested object, and its Parcel constructor reads
 * them back in that same order. The nested list is written with writeTypedList and rebuilt with
 * Tabs.CREATOR.
 */
package customobjects.responces.myfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import customobjects.responces.channeldetails.Tabs;

import java.util.List;

public class UserFeedResponse implements Parcelable {

    @SerializedName("message")
    private String message;

    @SerializedName("resp_code")
    private String respCode;

    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private TabListData tabListData;
    public static final Creator<UserFeedResponse> CREATOR = new Creator<UserFeedResponse>() {
        @Override
        public UserFeedResponse createFromParcel(Parcel in) {
            return new UserFeedResponse(in);
        }

        @Override
        public UserFeedResponse[] newArray(int size) {
            return new UserFeedResponse[size];
        }
    };

    public static Creator<UserFeedResponse> getCREATOR() {
        return CREATOR;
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

    public TabListData getTabListData() {
        return tabListData;
    }

    @Override
    public String toString() {
        return "UserFeedResponse{" +
                "message='" + message + '\'' +
                ", respCode='" + respCode + '\'' +
                ", status='" + status + '\'' +
                ", tabListData=" + tabListData +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is message, respCode, status, which differs from MainTabResponse's
        // message, status, respCode. Each class only has to match its own Parcel constructor.
        dest.writeString(this.message);
        dest.writeString(this.respCode);
        dest.writeString(this.status);
        dest.writeParcelable(this.tabListData, flags);
    }

    protected UserFeedResponse(Parcel in) {
        this.message = in.readString();
        this.respCode = in.readString();
        this.status = in.readString();
        // readParcelable uses TabListData's class loader to resolve the nested class named in the
        // parcel.
        this.tabListData = in.readParcelable(TabListData.class.getClassLoader());
    }

    /**
     * Wraps the tabs list found under the JSON key "tabs". As a static nested class, an instance
     * needs no enclosing UserFeedResponse.
     */
    public static class TabListData implements Parcelable {
        @SerializedName("tabs")
        private List<Tabs> tabsList;
        public static final Creator<TabListData> CREATOR = new Creator<TabListData>() {
            @Override
            public TabListData createFromParcel(Parcel in) {
                return new TabListData(in);
            }

            @Override
            public TabListData[] newArray(int size) {
                return new TabListData[size];
            }
        };

        /**
         * This constructor is package-private, so only code in this package, such as CREATOR
         * above, can build an instance from a Parcel. No other constructor is declared.
         */
        TabListData(Parcel in) {
            this.tabsList = in.createTypedArrayList(customobjects.responces.channeldetails.Tabs.CREATOR);
        }

        public List<Tabs> getTabsList() {
            return tabsList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "TabListData{" +
                    "tabsList=" + tabsList +
                    ", CREATOR=" + CREATOR +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the list is written, so there is no other field to keep in step with the Parcel
            // constructor.
            dest.writeTypedList(this.tabsList);
        }
    }
}
