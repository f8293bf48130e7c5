/*
 * Immutable content object holding an og:type string, built through a Builder and parcelable. The
 * builder stores the value under the "og:type" key through the base class's putString, and the
 * getter reads the same key. readFrom copies the base class data and then the type from another
 * instance; readFromParcel unpacks a nested instance from a Parcel and copies it the same way.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Open Graph model that holds an og:type value.
 */
public final class ShareOpenGraphContent extends ParcelableBase<ShareOpenGraphContent, ShareOpenGraphContent.Builder> {

    /**
     * Gets the og:type value.
     *
     * @return The og:type value.
     */
    public String getOgType() {
        return getString("og:type");
    }

    /**
     * A Builder for ShareOpenGraphContent objects.
     */
    public static final class Builder
            extends ParcelableBase.Builder<ShareOpenGraphContent, ShareOpenGraphContent.Builder> {
        /**
         * Sets the og:type value.
         *
         * @param ogType The og:type value.
         * @return The builder.
         */
        public Builder setOgType(String ogType) {
            putString("og:type", ogType);
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }

        public Builder readFrom(ShareOpenGraphContent content) {
            if (content == null) {
                // A null source leaves the builder unchanged, which also covers a parcel holding a
                // null parcelable.
                return this;
            }
            // Base values are copied first, then og:type is set again from the source's getter.
            super.readFrom(content);
            return setOgType(content.getOgType());
        }

        Builder readFromParcel(Parcel parcel) {
            // Reads the nested object with this class's loader, so its CREATOR is used to rebuild
            // it before copying.
            return readFrom(parcel.readParcelable(ShareOpenGraphContent.class.getClassLoader()));
        }
    }

    private ShareOpenGraphContent(Builder builder) {
        super(builder);
    }

    ShareOpenGraphContent(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ShareOpenGraphContent> CREATOR = new Parcelable.Creator<ShareOpenGraphContent>() {
        public ShareOpenGraphContent createFromParcel(Parcel in) {
            return new ShareOpenGraphContent(in);
        }

        public ShareOpenGraphContent[] newArray(int size) {
            return new ShareOpenGraphContent[size];
        }
    };
}
