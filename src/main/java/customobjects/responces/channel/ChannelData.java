/*
 * Describes one channel from the server: its id, index image, logo and name, filled by Gson from
 * the keys in the SerializedName annotations. It is Parcelable, so it can be sent between Android
 * components. writeToParcel and the Parcel constructor must keep the same field order.
 */
package customobjects.responces.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChannelData implements Parcelable {

    @SerializedName("id")
    private String channelId;

    @SerializedName("index_url")
    private String indexImageUrl;

    @SerializedName("logo_url")
    private String logoUrl;

    @SerializedName("name")
    private String channelName;

    /**
     * Not read from JSON under any annotated key. It defaults to 2, and the int constructor and
     * setViewType can replace it.
     */
    private int viewType = 2;

    public String getChannelId() {
        return channelId;
    }

    /**
     * Unlike the other getters, this one turns a missing index URL into an empty string, so
     * callers never receive null here; for example, JSON without "index_url" yields "".
     */
    public String getIndexImageUrl() {
        if (indexImageUrl != null) {
            return indexImageUrl;
        }
        return "";
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getViewType() {
        return viewType;
    }


    public String getChannelName() {
        return channelName;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setIndexImageUrl(String indexImageUrl) {
        this.indexImageUrl = indexImageUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (id, index URL, logo, name, view type) must match the reads in the Parcel
        // constructor one for one.
        dest.writeString(this.channelId);
        dest.writeString(this.indexImageUrl);
        dest.writeString(this.logoUrl);
        dest.writeString(this.channelName);
        dest.writeInt(this.viewType);
    }

    /**
     * No-arg constructor, so an instance can be built empty and then filled.
     */
    public ChannelData() {
    }

    /**
     * Builds an entry that carries only a view type, with every data field left null.
     */
    public ChannelData(int viewType) {
        setViewType(viewType);
    }

    protected ChannelData(Parcel in) {
        this.channelId = in.readString();
        this.indexImageUrl = in.readString();
        this.logoUrl = in.readString();
        this.channelName = in.readString();
        this.viewType = in.readInt();
    }

    public static final Parcelable.Creator<ChannelData> CREATOR = new Parcelable.Creator<ChannelData>() {
        @Override
        public ChannelData createFromParcel(Parcel source) {
            return new ChannelData(source);
        }

        @Override
        public ChannelData[] newArray(int size) {
            return new ChannelData[size];
        }
    };
}
