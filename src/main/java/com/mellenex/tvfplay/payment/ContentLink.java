/*
 * Gson fills a page section, and Parcelable lets it travel between screens in a Bundle.
 * writeToParcel and the Parcel constructor must handle type, title, url and data in the same
 * order, or the fields read back shift.
 */
package com.mellenex.tvfplay.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A section of the plan chooser page; data is left as parsed by Gson (map or list).
 */
public class ContentLink implements Parcelable {

    @SerializedName("type")
    private String type;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    @SerializedName("data")
    private Object data;

    public Object getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.url);
        // Gson supplies a map or list here, which writeValue stores with a type tag.
        dest.writeValue(this.data);
    }

    protected ContentLink(Parcel in) {
        this.type = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        // readValue rebuilds a map as a HashMap and a list as an ArrayList, so the class can
        // differ from the one Gson made.
        this.data = in.readValue(ContentLink.class.getClassLoader());
    }

    public static final Creator<ContentLink> CREATOR = new Creator<ContentLink>() {
        @Override
        public ContentLink createFromParcel(Parcel source) {
            return new ContentLink(source);
        }

        @Override
        public ContentLink[] newArray(int size) {
            return new ContentLink[size];
        }
    };
}
