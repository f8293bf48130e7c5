/*
 * Top-level result of an episode request, carrying status, response code and message strings next
 * to an EpisodeData payload in its data field. Gson fills it from the annotated keys. The Parcel
 * methods write and read the four fields in the same order, with the payload nested as a
 * Parcelable.
 */
package com.mellenex.tvfplay.player.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Response from episode
 */
public class EpisodeResponse implements Parcelable {
    @SerializedName("status")
    private String status;
    @SerializedName("resp_code")
    private String respCode;
    /**
     * The payload is parcelled with writeParcelable, so a response without data comes back from a
     * Parcel with a null data field.
     */
    @SerializedName("data")
    private EpisodeData data;
    @SerializedName("message")
    private String message;

    public static Creator<EpisodeResponse> getCREATOR() {
        return CREATOR;
    }

    public EpisodeData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes status, respCode, data, message in that order, which the Parcel constructor mirrors
     * exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.respCode);
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.message);
    }

    /**
     * The only constructor takes a Parcel and is protected, so other code reaches it through
     * CREATOR.
     */
    protected EpisodeResponse(Parcel in) {
        this.status = in.readString();
        this.respCode = in.readString();
        this.data = in.readParcelable(EpisodeData.class.getClassLoader());
        this.message = in.readString();
    }

    public static final Creator<EpisodeResponse> CREATOR = new Creator<EpisodeResponse>() {
        @Override
        public EpisodeResponse createFromParcel(Parcel source) {
            return new EpisodeResponse(source);
        }

        @Override
        public EpisodeResponse[] newArray(int size) {
            return new EpisodeResponse[size];
        }
    };
}
