// Stand-in for the Facebook SDK's GraphRequest (see FacebookSdk.java for why it is a stand-in). No
// Graph server is reached: "me" answers id, name and e-mail from the access token (what the user
// entered at sign-in); a "/<id>/friends" path answers an empty friend list (the stand-in has no social
// graph); any other path answers an error object. Callbacks run on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(response);
            }
        });
    }

    private JSONObject answer() {
        JSONObject json = new JSONObject();
        try {
            String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
            if (accessToken == null) {
                json.put("error", new JSONObject().put("message", "An active access token must be used"));
            } else if (path.equals("me")) {
                json.put("id", accessToken.getUserId());
                json.put("name", accessToken.name);
                json.put("email", accessToken.email);
            } else if (path.equals(accessToken.getUserId() + "/friends") || path.equals("me/friends")) {
                json.put("data", new JSONArray());
                json.put("summary", new JSONObject().put("total_count", 0));
            } else {
                json.put("error", new JSONObject().put("message", "Unknown path " + graphPath));
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return json;
    }
}
