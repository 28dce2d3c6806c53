// Stand-in for the Facebook SDK Graph request: "/me" answers the requested fields of the signed-in account
// (email only when granted); any other path or no token answers no object. Answers on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /**
     * httpMethod is ignored, so any method on /me just reads the account.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(answer()));
            }
        });
    }

    private JSONObject answer() {
        if (accessToken == null || !"/me".equals(graphPath)) return null;
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                // Unlisted fields are skipped silently here, where the Graph API answers an error
                // for a field that does not exist.
                switch (field.trim()) {
                    case "id": me.put("id", StandInAccount.id); break;
                    case "email":
                        if (accessToken.getPermissions().contains("email")) me.putOpt("email", StandInAccount.email);
                        break;
                    case "gender": me.putOpt("gender", StandInAccount.gender); break;
                    case "first_name": me.putOpt("first_name", StandInAccount.firstName); break;
                    case "last_name": me.putOpt("last_name", StandInAccount.lastName); break;
                    case "name": me.put("name", StandInAccount.firstName + " " + StandInAccount.lastName); break;
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return me;
    }
}
