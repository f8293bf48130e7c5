/*
 * Gson model of a demographic reply: status, message, a start screen, a list of screen names, a
 * nested form and the user's first name. It travels in a Parcel, with writeToParcel and the Parcel
 * constructor sharing the order status, message, start screen, screens, form, first name.
 * firstName is the only field with a setter, so it can be filled in after parsing.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DemographicCollection implements Parcelable {

    public DemographicCollection() {

    }

    @SerializedName("status")
    String status;
    @SerializedName("message")
    String message;

    public String getMessage() {
        return message;
    }

    @SerializedName("start_screen")
    String startScreen;
    @SerializedName("screens")
    String[] screens;
    @SerializedName("form")
    DemographicForm form;
    @SerializedName("first_name")
    String firstName;

    public String getFirstName() {
        return firstName;
    }

    public DemographicForm getForm() {
        return form;
    }

    public String[] getScreens() {
        return screens;
    }

    public String getStartScreen() {
        return startScreen;
    }

    public String getStatus() {
        return status;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.message);
        dest.writeString(this.startScreen);
        // A null array is written as a marker, and createStringArray returns null for it.
        dest.writeStringArray(this.screens);
        // Stored with its class name; the constructor reads it back through DemographicForm's
        // class loader.
        dest.writeParcelable(this.form, flags);
        dest.writeString(this.firstName);
    }

    /**
     * Must mirror writeToParcel; a mismatch shifts every later value.
     */
    protected DemographicCollection(Parcel in) {
        this.status = in.readString();
        this.message = in.readString();
        this.startScreen = in.readString();
        this.screens = in.createStringArray();
        this.form = in.readParcelable(DemographicForm.class.getClassLoader());
        this.firstName = in.readString();
    }

    public static final Creator<DemographicCollection> CREATOR = new Creator<DemographicCollection>() {
        @Override
        public DemographicCollection createFromParcel(Parcel source) {
            return new DemographicCollection(source);
        }

        @Override
        public DemographicCollection[] newArray(int size) {
            return new DemographicCollection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
