// Stand-in for the Facebook SDK's GraphResponse (see FacebookSdk.java for why it is a stand-in).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public String getRawResponse() {
        return json == null ? null : json.toString();
    }
}
