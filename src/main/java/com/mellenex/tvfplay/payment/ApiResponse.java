package com.mellenex.tvfplay.payment;

import com.google.gson.annotations.SerializedName;

/**
 * Response of a plan chooser section URL, with the content list under "data".
 */
public class ApiResponse {

    @SerializedName("data")
    private ContentData data;

    public ContentData getData() {
        return data;
    }
}
