/*
 * Read-only search response that echoes the query and lists matching categories as an array filled
 * by Gson.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class GetSearch {

    @SerializedName("query")
    String query;

    @SerializedName("categories")
    CategoryBean[] categoryBeans;


    public CategoryBean[] getCategoryBeans() {
        return categoryBeans;
    }

    public String getQuery() {
        return query;
    }
}
