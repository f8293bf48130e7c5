/*
 * Read-only Gson target for one rule: an id, a name, an integer value that stays 0 when absent,
 * and the string array under "modules".
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class GamificationRule {

    @SerializedName("id")
    String id;

    @SerializedName("value")
    int value;

    @SerializedName("name")
    String name;

    @SerializedName("modules")
    String[] modules;


    public String getId() {
        return id;
    }


    public String[] getModules() {
        return modules;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

}
