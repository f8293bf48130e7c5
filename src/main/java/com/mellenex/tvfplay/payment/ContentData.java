package com.mellenex.tvfplay.payment;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data of a plan chooser section response: the content items.
 */
public class ContentData {

    @SerializedName("results")
    private List<ContentItem> items;

    public List<ContentItem> getItems() {
        return items;
    }
}
