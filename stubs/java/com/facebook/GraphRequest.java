// Stand-in for the Facebook SDK (a sign-in service, not to be had here): a native login ends in
// the callback's onError, and no Graph request reaches Facebook.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
    }

    /** Answers with no user and an error, as Facebook can't be reached. */
    public void executeAsync() {
        callback.onCompleted(null, new GraphResponse(new FacebookException("Facebook is not available")));
    }
}
