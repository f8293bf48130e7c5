/*
 * Stand-in for the Facebook SDK's GraphResponse: no real sign-in service here; hands back a fixed
 * test account/token (see LoginButton).
 */
package com.facebook;

import org.json.JSONObject;

/**
 * The reply to a Graph request.
 */
public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
