/*
 * Parcelable record type whose contents are read by its superclass from a Parcel; CREATOR lets
 * Android rebuild it when unparceling.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableRecord extends ParcelableBase<ParcelableRecord, Object> {
    ParcelableRecord(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<ParcelableRecord> CREATOR = new Parcelable.Creator<ParcelableRecord>() {
        @Override
        public ParcelableRecord createFromParcel(Parcel in) {
            return new ParcelableRecord(in);
        }

        @Override
        public ParcelableRecord[] newArray(int count) {
            // Returns an array of nulls of the requested length, as Parcelable.Creator requires.
            return new ParcelableRecord[count];
        }
    };
}
