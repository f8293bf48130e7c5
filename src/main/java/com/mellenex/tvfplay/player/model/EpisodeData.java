/*
 * Wraps one episode response payload: the episode itself, an optional clip, and the app update
 * fields, all filled by Gson from the JSON keys in the annotations. It has getters and no setters,
 * so its values come only from Gson or from a Parcel. writeToParcel and the Parcel constructor
 * handle the five fields in the same order, and the three nested objects are written with
 * writeParcelable so that a null one comes back as null.
 */
package com.mellenex.tvfplay.player.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.mellenex.tvfplay.model.episode.UpdateAppMessage;

import unnamed.Clip;

/**
 * Response for episode data
 */
public class EpisodeData implements Parcelable {

    @SerializedName("force_update_send_time")
    private String forceUpdateSendTime;
    /**
     * Nested EpisodeBean, parcelled as a whole with writeParcelable, so its own field order rules
     * apply inside this Parcel too.
     */
    @SerializedName("episode")
    private EpisodeBean episodeBean;
    @SerializedName("update_app")
    private String updateApp;
    @SerializedName("update_app_message")
    private UpdateAppMessage updateAppMessage;
    @SerializedName("clip")
    private Clip clip;

    public static Creator<EpisodeData> getCREATOR() {
        return CREATOR;
    }

    public Clip getClip() {
        return clip;
    }

    public EpisodeBean getEpisodeBean() {
        return episodeBean;
    }

    public String getForceUpdateSendTime() {
        return forceUpdateSendTime;
    }

    public String getUpdateApp() {
        return updateApp;
    }

    public UpdateAppMessage getUpdateAppMessage() {
        return updateAppMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.forceUpdateSendTime);
        dest.writeParcelable(this.episodeBean, flags);
        dest.writeString(this.updateApp);
        dest.writeParcelable(this.updateAppMessage, flags);
        dest.writeParcelable(this.clip, flags);

    }

    /**
     * Empty constructor that leaves all fields null, for code that needs an instance without a
     * Parcel.
     */
    public EpisodeData() {
    }

    protected EpisodeData(Parcel in) {
        this.forceUpdateSendTime = in.readString();
        // Each nested read uses that class's own class loader so the Parcel can create the stored
        // class by name.
        this.episodeBean = in.readParcelable(EpisodeBean.class.getClassLoader());
        this.updateApp = in.readString();
        this.updateAppMessage = in.readParcelable(UpdateAppMessage.class.getClassLoader());
        this.clip = in.readParcelable(Clip.class.getClassLoader());
    }

    public static final Creator<EpisodeData> CREATOR = new Creator<EpisodeData>() {
        @Override
        public EpisodeData createFromParcel(Parcel source) {
            return new EpisodeData(source);
        }

        @Override
        public EpisodeData[] newArray(int size) {
            return new EpisodeData[size];
        }
    };
}
