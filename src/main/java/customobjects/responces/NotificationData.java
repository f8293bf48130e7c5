/*
 * Gson fills the two lists from the response's "notifications" and "survey_notifications" keys,
 * and the Parcelable methods carry the lists between components. The Parcel constructor must read
 * the lists in the same order that writeToParcel writes them.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data of the notifications response: the notification list and the survey notifications.
 */
public class NotificationData implements Parcelable {

    @SerializedName("notifications")
    private List<NotificationBean> notifications;
    @SerializedName("survey_notifications")
    private List<SurveyBean> surveyNotifications;

    /**
     * Null when the response had no "notifications" key, because Gson leaves missing fields unset.
     */
    public List<NotificationBean> getNotifications() {
        return notifications;
    }

    public List<SurveyBean> getSurvey_notifications() {
        return surveyNotifications;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as absent and comes back as null from createTypedArrayList, so
        // the null state survives a round trip.
        dest.writeTypedList(this.notifications);
        dest.writeTypedList(this.surveyNotifications);
    }

    protected NotificationData(Parcel in) {
        // Each element is rebuilt through its bean's CREATOR; swapping these two reads against the
        // writes above would mix the two lists.
        this.notifications = in.createTypedArrayList(NotificationBean.CREATOR);
        this.surveyNotifications = in.createTypedArrayList(SurveyBean.CREATOR);
    }

    public static final Creator<NotificationData> CREATOR = new Creator<NotificationData>() {
        @Override
        public NotificationData createFromParcel(Parcel source) {
            return new NotificationData(source);
        }

        @Override
        public NotificationData[] newArray(int size) {
            return new NotificationData[size];
        }
    };
}
