/*
 * Wraps a single PlayFeedResult, set at construction, and exposes it through a getter.
 */
package unnamed;

import customobjects.responces.playfeed.PlayFeedResult;

public class PlayFeedHolder {
    private PlayFeedResult result;
    public PlayFeedHolder(PlayFeedResult result) {
        this.result = result;
    }

    public PlayFeedResult getResult() {
        return result;
    }
}
