/*
 * Gson model of a demographic form holding a title, description, interest strings and an array of
 * language choices. It can be nested in a Parcel, with its fields written and read in the order
 * title, description, interests, languages.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DemographicForm implements Parcelable {

    public DemographicForm() {
    }

    /**
     * The annotation binds to title despite the blank line after it.
     */
    @SerializedName("title")

    String title;
    @SerializedName("description")
    String description;

    public String getDescription() {
        return description;
    }

    @SerializedName("interests")
    String[] interests;
    @SerializedName("languages")
    DemographicLanguage[] languages;

    public String[] getInterests() {
        return interests;
    }

    public DemographicLanguage[] getLanguages() {
        return languages;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeStringArray(this.interests);
        // writeTypedArray writes each element without its class name, so the reader must supply
        // DemographicLanguage.CREATOR, as the constructor does.
        dest.writeTypedArray(this.languages, flags);
    }

    /**
     * Reads follow the write order; a null interests or languages array comes back as null.
     */
    protected DemographicForm(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.interests = in.createStringArray();
        this.languages = in.createTypedArray(DemographicLanguage.CREATOR);
    }

    public static final Creator<DemographicForm> CREATOR = new Creator<DemographicForm>() {
        @Override
        public DemographicForm createFromParcel(Parcel source) {
            return new DemographicForm(source);
        }

        @Override
        public DemographicForm[] newArray(int size) {
            return new DemographicForm[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
