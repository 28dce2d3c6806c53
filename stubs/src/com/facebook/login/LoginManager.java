// Stand-in for the Facebook SDK login: signs in the account of StandInAccount (no login screen) with the asked
// permissions, sets the current token and profile, and answers the registered callback on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.StandInAccount;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (StandInAccount.id == null) {
                    callback.onError(new FacebookException("No account in the stand-in settings"));
                    return;
                }
                // Every asked permission is granted and onCancel never comes, whereas a Facebook
                // user can cancel or decline permissions.
                AccessToken token = new AccessToken(UUID.randomUUID().toString(), StandInAccount.id, new HashSet<>(permissions));
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(StandInAccount.id, StandInAccount.firstName, StandInAccount.lastName));
                callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
