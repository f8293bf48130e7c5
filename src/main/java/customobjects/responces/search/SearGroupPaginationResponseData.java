/*
 * Gson model of the data block of a paged series search, holding the series list and the server's
 * end_of_page int, with setters so it can also be built by hand.
 */
package customobjects.responces.search;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearGroupPaginationResponseData {
    @SerializedName("end_of_page")
    private int endOfpage;
    /**
     * Left null when the JSON has no "series" key.
     */
    @SerializedName("series")
    private ArrayList<SearchGroupSeries> seriesList;

    public int getEndOfpage() {
        return endOfpage;
    }

    public ArrayList<SearchGroupSeries> getSeriesList() {
        return seriesList;
    }

    public void setEndOfpage(int endOfpage) {
        this.endOfpage = endOfpage;
    }

    public void setSeriesList(ArrayList<SearchGroupSeries> seriesList) {
        this.seriesList = seriesList;
    }
}
