// Stand-in for the Facebook SDK access token: the token of the account signed in by the LoginManager stand-in.
package com.facebook;

import java.util.Set;

public class AccessToken {
    private static AccessToken current;
    private final String token, userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
