/*
 * Immutable holder of one String, built through its Builder and sent through a Parcel as that
 * string alone. CREATOR rebuilds it with the Parcel constructor, while Builder.readFrom reads a
 * nested ParcelableValue parcelable and copies its value.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableValue implements ParcelableModel {
    public static class Builder implements ModelBuilder<ParcelableValue, ParcelableValue.Builder> {
        private String value;

        /**
         * Sets the value of value.
         */
        public ParcelableValue.Builder setValue(String value) {
            this.value = value;
            return this;
        }

        public ParcelableValue.Builder copyFrom(ParcelableValue source) {
            // A null source leaves the builder as it was.
            if (source == null) {
                return this;
            }
            setValue(source.getValue());
            return this;
        }

        /**
         * Reads an object written with writeParcelable, not the bare string writeToParcel emits; a
         * null entry leaves the builder unchanged through copyFrom.
         */
        ParcelableValue.Builder readFrom(android.os.Parcel source) {
            copyFrom(source.<ParcelableValue>readParcelable(ParcelableValue.class.getClassLoader()));
            return this;
        }

        public ParcelableValue build() {
            return new ParcelableValue(this);
        }
    }

    /**
     * Gets the value of value.
     */
    public String getValue() {
        return value;
    }

    private final String value;

    private ParcelableValue(ParcelableValue.Builder builder) {
        value = builder.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only value is written, possibly null; the Parcel constructor reads it back as the single
        // field.
        dest.writeString(value);
    }

    public static final Parcelable.Creator<ParcelableValue> CREATOR
            = new Parcelable.Creator<ParcelableValue>() {
        public ParcelableValue createFromParcel(Parcel in) {
            return new ParcelableValue(in);
        }

        public ParcelableValue[] newArray(int size) {
            return new ParcelableValue[size];
        }
    };


    ParcelableValue(Parcel source) {
        value = source.readString();
    }
}
