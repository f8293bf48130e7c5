/*
 * Holds the pilot settings of an episode: three strings and an int interval, filled by Gson from
 * the annotated keys and read through getters only. It is Parcelable, with writeToParcel and the
 * Parcel constructor using the same order: tag URL, type, viewed call, then the int. isValid
 * reports whether the fields are complete enough to use.
 */
package com.mellenex.tvfplay.player.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class PilotBean implements Parcelable {

    @SerializedName("pilot_tag_url")
    private String pilotTagUrl;
    @SerializedName("pilot_type")
    private String pilotType;
    @SerializedName("pilot_viewed_call")
    private String pilotViewedCall;
    /**
     * Primitive int, so when the JSON has no time_between_units key it stays 0.
     */
    @SerializedName("time_between_units")
    private int timeBetweenUnits;

    public static Creator<PilotBean> getCREATOR() {
        return CREATOR;
    }

    public String getPilotTagUrl() {
        return pilotTagUrl;
    }

    public String getPilotType() {
        return pilotType;
    }


    public String getPilotViewedCall() {
        return pilotViewedCall;
    }


    public int getTimeBetweenUnits() {
        return timeBetweenUnits;
    }

    /**
     * Reads the four values in the order writeToParcel writes them; this is the only constructor.
     */
    protected PilotBean(Parcel in) {
        pilotTagUrl = in.readString();
        pilotType = in.readString();
        pilotViewedCall = in.readString();
        timeBetweenUnits = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pilotTagUrl);
        dest.writeString(pilotType);
        dest.writeString(pilotViewedCall);
        dest.writeInt(timeBetweenUnits);
    }


    public static final Creator<PilotBean> CREATOR = new Creator<PilotBean>() {
        @Override
        public PilotBean createFromParcel(Parcel in) {
            return new PilotBean(in);
        }

        @Override
        public PilotBean[] newArray(int size) {
            return new PilotBean[size];
        }
    };

    /**
     * The three strings are only checked for null, so empty strings pass. The int becomes a string
     * by concatenation, and that is never empty: a value of 0 gives "0", so the last test passes.
     * The result therefore depends only on the three strings being non-null.
     */
    public boolean isValid(){
        return pilotTagUrl != null
                && pilotType != null
                && pilotViewedCall != null
                && !TextUtils.isEmpty(""+timeBetweenUnits);
    }
}
