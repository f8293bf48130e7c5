/*
 * Holder type whose constructor takes a boolean flag and a string id.
 */
package unnamed;

public class ParamHolder {

    public ParamHolder(boolean lodeFromDownloadFile, String masterId) {
    }
}
