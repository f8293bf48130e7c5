/*
 * Describes one tab with a name, a type and a show_batch flag, built either by Gson from JSON or
 * directly in code, and parcels it. The parcel carries the boolean as a single byte: writing
 * stores 1 or 0, and reading treats any non-zero byte as true.
 */
package customobjects.responces.channeldetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Tabs implements Parcelable {

    public  static final Parcelable.Creator<Tabs> CREATOR = new Parcelable.Creator<Tabs>() {
        @Override
        public Tabs createFromParcel(Parcel parcel) {
            return new Tabs(parcel);
        }

        @Override
        public Tabs[] newArray(int i) {
            return new Tabs[i];
        }
    };

    public static Parcelable.Creator<Tabs> getCREATOR() {
        return CREATOR;
    }

    /**
     * Gson uses this constructor, so name and type start null and isShowBatch starts false until
     * JSON fills them.
     */
    public Tabs(){}

    /**
     * Builds a tab in code without JSON; for example, new Tabs(name, type, true) makes
     * isShowBatch() return true.
     */
    public Tabs(String name, String type, boolean isShowBatch) {
        this.name = name;
        this.type = type;
        this.isShowBatch = isShowBatch;
    }

    @SerializedName("name")
    private String name;
    @SerializedName("show_batch")
    private boolean isShowBatch;
    @SerializedName("type")
    private String type;

    public String getName() {
        return name;
    }

    public boolean isShowBatch() {
        return isShowBatch;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Tabs{" +
                "name='" + name + '\'' +
                ", isShowBatch=" + isShowBatch +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // Writes name, the flag byte, then type, and the parcel constructor reads them in exactly
        // this order.
        parcel.writeString(name);
        parcel.writeByte(isShowBatch ? (byte) 1 : (byte) 0);
        parcel.writeString(type);
    }

    protected Tabs(Parcel parcel) {
        name = parcel.readString();
        isShowBatch = parcel.readByte() != 0;
        type = parcel.readString();
    }

}
