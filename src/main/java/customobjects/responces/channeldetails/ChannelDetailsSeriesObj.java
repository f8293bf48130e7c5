/*
 * One entry in a channel's series list: a numeric id, an image URL from "a4_medium_url" and a
 * category id. Gson fills the first two by their keys. categoryId has no annotation, so Gson
 * matches a key named "categoryId", and otherwise setCategoryId sets it. Being Parcelable lets
 * whole lists of entries travel inside ChannelDetailsSeries.
 */
package customobjects.responces.channeldetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChannelDetailsSeriesObj implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("a4_medium_url")
    private String a4MediumUrl;
    private String categoryId;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getA4MediumUrl() {
        return a4MediumUrl;
    }

    public void setA4MediumUrl(String a4MediumUrl) {
        this.a4MediumUrl = a4MediumUrl;
    }

    public ChannelDetailsSeriesObj() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(a4MediumUrl);
        parcel.writeString(categoryId);
    }

    protected ChannelDetailsSeriesObj(Parcel in) {
        this.id = in.readInt();
        this.a4MediumUrl = in.readString();
        this.categoryId = in.readString();
    }

    /**
     * ChannelDetailsSeries passes this Creator to createTypedArrayList to rebuild each entry of
     * its list.
     */
    public static final Creator<ChannelDetailsSeriesObj> CREATOR = new Creator<ChannelDetailsSeriesObj>() {
        public ChannelDetailsSeriesObj createFromParcel(Parcel in) {
            return new ChannelDetailsSeriesObj(in);
        }

        public ChannelDetailsSeriesObj[] newArray(int size) {
            return new ChannelDetailsSeriesObj[size];
        }
    };
}
