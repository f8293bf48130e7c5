/*
 * Wraps the reply's "data" object, whose only mapped key, "category", becomes the channel's
 * details.
 */
package customobjects.responces.channeldetails;

import com.google.gson.annotations.SerializedName;

public class ChannelDetailsResponseData {
    @SerializedName("category")
    private ChannelDetailsCategory category;

    public ChannelDetailsCategory getCategory() {
        return category;
    }

    public void setCategory(ChannelDetailsCategory category) {
        this.category = category;
    }
}
