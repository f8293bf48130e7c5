/*
 * Carries the tab list and unread count found under the JSON keys tabs and unread_pn_count, and
 * flattens them into an Android Parcel. writeToParcel and the Parcel constructor must agree on
 * order: the typed list first, then the count string.
 */
package customobjects.responces.maintab;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TabBarData  implements Parcelable {
    @SerializedName("tabs")
    private ArrayList<TabsResponse> tabsList;

    @SerializedName("unread_pn_count")
    private String unReadCount;

    public static final Creator<TabBarData> CREATOR = new Creator<TabBarData>() {
        @Override
        public TabBarData createFromParcel(Parcel in) {
            return new TabBarData(in);
        }

        @Override
        public TabBarData[] newArray(int size) {
            return new TabBarData[size];
        }
    };

    public TabBarData() {
    }

    public static Creator<TabBarData> getCREATOR() {
        return CREATOR;
    }

    public ArrayList<TabsResponse> getTabsList() {
        return tabsList;
    }

    public String getUnReadCount() {
        return unReadCount;
    }

    @Override
    public String toString() {
        return "TabBarData{" +
                "tabsList=" + tabsList +
                ", unReadCount='" + unReadCount + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.tabsList);
        dest.writeString(this.unReadCount);
    }

    protected TabBarData(Parcel in) {
        // Rebuilds each element through TabsResponse.CREATOR. This pairs with writeTypedList,
        // which writes each element's fields without its class name, so the element type must be
        // known here.
        this.tabsList = in.createTypedArrayList(customobjects.responces.maintab.TabsResponse.CREATOR);
        this.unReadCount = in.readString();
    }
}
