/*
 * Singleton holding one static string map; setValues swaps the whole map and getValues returns
 * that same mutable instance, not a copy.
 */
package unnamed;

import java.util.HashMap;

public final class SharedStore {
    public static final SharedStore INSTANCE = new SharedStore();
    private static HashMap<String, String> values = new HashMap();

    private SharedStore() {
    }

    public final HashMap<String, String> getValues() {
        return values;
    }

    public final void setValues(HashMap<String, String> hashMap) {
        values = hashMap;
    }
}
