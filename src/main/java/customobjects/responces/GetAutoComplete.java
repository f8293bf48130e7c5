/*
 * Read-only Gson target for an autocomplete reply: the array under "result" and the "query"
 * string.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class GetAutoComplete {


    @SerializedName("result")
    AutoCompleteBean[] autoCompleteBeans;

    @SerializedName("query")
    String query;

    public AutoCompleteBean[] getAutoCompleteBeans() {
        return autoCompleteBeans;
    }

    public String getQuery() {
        return query;
    }


}
