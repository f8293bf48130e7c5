/*
 * A Parcelable attachment that adds a thumbnail bitmap, a URI, an enabled flag and a label to
 * whatever ParcelableItem writes. The Parcel constructor reads the superclass part first and then
 * the four fields in exactly the order writeToParcel writes them, so a change to one side must be
 * mirrored in the other. CREATOR rebuilds instances through that constructor.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class MediaAttachment extends ParcelableItem {

    private final Bitmap thumbnail;
    private final Uri uri;
    private final boolean enabled;
    private final String label;

    public static final Parcelable.Creator<MediaAttachment> CREATOR = new Parcelable.Creator<MediaAttachment>() {
        @Override
        public MediaAttachment createFromParcel(Parcel in) {
            return new MediaAttachment(in);
        }

        @Override
        public MediaAttachment[] newArray(int size) {
            return new MediaAttachment[size];
        }
    };

    MediaAttachment(Parcel in) {
        super(in);
        this.thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        this.enabled = in.readByte() != 0;
        this.label = in.readString();
    }

    public Uri getUri() {
        return this.uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(thumbnail, 0);
        dest.writeParcelable(uri, 0);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(label);
    }
}
