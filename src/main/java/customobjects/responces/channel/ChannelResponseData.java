/*
 * Payload of a channel reply: the channel entries and a page-end indicator that Gson reads from
 * "end_of_page".
 */
package customobjects.responces.channel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChannelResponseData {

    /**
     * The JSON key is "categories", yet each element is parsed as ChannelData.
     */
    @SerializedName("categories")
    private ArrayList<ChannelData> channelList;

    /**
     * Kept as a raw int exactly as sent; this class gives no meaning to its values.
     */
    @SerializedName("end_of_page")
    private int paginationStatus;

    public ArrayList<ChannelData> getChannelList() {
        return channelList;
    }

    public int getPaginationStatus() {
        return paginationStatus;
    }

    public void setChannelList(ArrayList<ChannelData> channelList) {
        this.channelList = channelList;
    }

    public void setPaginationStatus(int paginationStatus) {
        this.paginationStatus = paginationStatus;
    }
}
