/**
 * Stand-in for the Facebook SDK's LoginManager: a login is answered at once, as the user USER_ID
 * would answer it; the token and profile become current and the registered callback hears of the
 * success. No network, no login screen.
 */
package com.facebook.login;

import android.app.Activity;

import java.util.Collection;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

public class LoginManager {
    public static final String USER_ID = "facebook-user";
    public static final String USER_NAME = "Facebook User";
    public static final String ACCESS_TOKEN = "facebook-token-" + USER_ID;

    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken.setCurrentAccessToken(new AccessToken(ACCESS_TOKEN));
        Profile.setCurrentProfile(new Profile(USER_ID, USER_NAME));
        if (mCallback != null) {
            mCallback.onSuccess(new LoginResult());
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
