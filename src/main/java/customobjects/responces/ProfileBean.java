/*
 * Holds a user profile that Gson binds from JSON, and passes it between Android components as a
 * Parcelable. Name, email, picture URL and date of birth are Strings, alongside two booleans, an
 * array of ProfileDemography entries and an unread count kept as a String. writeToParcel and the
 * Parcel constructor follow one fixed field order. Any new field must be added to both at the same
 * position.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProfileBean implements Parcelable {
    @SerializedName("picture_url")
    private String picture_url;
    @SerializedName("email")
    private String email;
    @SerializedName("social_login")
    private boolean social_login;
    @SerializedName("first_name")
    private String first_name;
    @SerializedName("last_name")
    private String last_name;
    @SerializedName("dob")
    private String dob;
    @SerializedName("email_validated")
    private boolean email_validated;
    @SerializedName("demography")
    private ProfileDemography[] demography;

    @SerializedName("unread_pn_count")
    private String noOfUnreadNotifications;

    public static final Creator<ProfileBean> CREATOR = new Creator<ProfileBean>() {
        @Override
        public ProfileBean createFromParcel(Parcel in) {
            return new ProfileBean(in);
        }

        @Override
        public ProfileBean[] newArray(int size) {
            return new ProfileBean[size];
        }
    };

    public ProfileDemography[] getDemography() {
        return demography;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getNoOfUnreadNotifications() {
        return noOfUnreadNotifications;
    }

    public String getPictureUrl() {
        return picture_url;
    }

    public boolean isEmailValidated() {
        return email_validated;
    }

    public boolean isSocialLogin() {
        return social_login;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.picture_url);
        dest.writeString(this.email);
        // The boolean is stored as a byte, with true as 1 and false as 0. The reader treats any
        // nonzero byte as true.
        dest.writeByte(this.social_login ? (byte) 1 : (byte) 0);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.dob);
        dest.writeByte(this.email_validated ? (byte) 1 : (byte) 0);
        // writeTypedArray writes the length, or -1 for a null array, and then each
        // ProfileDemography. createTypedArray rebuilds them with ProfileDemography.CREATOR and
        // returns null for -1.
        dest.writeTypedArray(this.demography, flags);
        dest.writeString(this.noOfUnreadNotifications);
    }

    /**
     * No-argument constructor that Gson can use when it builds the object from JSON.
     */
    public ProfileBean() {
    }

    protected ProfileBean(Parcel in) {
        this.picture_url = in.readString();
        this.email = in.readString();
        this.social_login = in.readByte() != 0;
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.dob = in.readString();
        this.email_validated = in.readByte() != 0;
        this.demography = in.createTypedArray(ProfileDemography.CREATOR);
        this.noOfUnreadNotifications = in.readString();
    }
}
