/*
 * Gson model of one autocomplete suggestion with its name, type, category id and series id; the
 * int ids stay 0 when the JSON omits them.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class AutoCompleteBean {

    @SerializedName("category_id")
    int categoryId;
    @SerializedName("name")
    String name;
    @SerializedName("series_id")
    int seriesId;
    @SerializedName("type")
    String type;

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public String getType() {
        return type;
    }
}
