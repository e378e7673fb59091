/*
 * Adapter that runs a Facebook login and reports the outcome through IThirdPartyConnectListener.
 * onCreate must run first, because it creates the CallbackManager that connect registers with
 * LoginManager and that onActivityResult forwards results to. connect starts a login asking for
 * email and public_profile read permissions. On success it reports the current profile's id, the
 * current token and Platform.Facebook. Credential-based signIn is not supported and reports
 * failure.
 */
package tunein.model.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.credentials.Credential;

import java.util.Arrays;

import tunein.authentication.IThirdPartyConnectListener;
import tunein.library.common.TuneIn;

import utility.Utils;

public class FacebookAuthenticationHelper implements IThirdPartyAuthenticationHelper {

    private Activity mActivity;

    private CallbackManager mCallbackManager;

    public FacebookAuthenticationHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Registers on the LoginManager singleton on every call, so mCallbackManager must already
     * exist from onCreate.
     */
    @Override public void connect(final IThirdPartyConnectListener listener) {
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException e) {
                listener.onFailure();
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Reads the id and token from the current Profile and AccessToken rather than from
                // loginResult. getUserId returns null when no current profile is set.
                listener.onSuccess(getUserId(), getAccessToken(), Platform.Facebook);
            }
        });

        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("email", "public_profile"));
    }

    @Override public String getAccessToken() {
        return AccessToken.getCurrentAccessToken().getToken();
    }

    @Override public String getAccountName() {
        return "";
    }

    @Override public String getDisplayName() {
        return Profile.getCurrentProfile() == null ? null : Profile.getCurrentProfile().getName();
    }

    @Override public String getProviderKey() {
        return Platform.Facebook.getKey();
    }

    @Override public String getUserId() {
        return Profile.getCurrentProfile() == null ? null : Profile.getCurrentProfile().getId();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        if (!Utils.isRoboUnitTest()) {
            AppEventsLogger.activateApp(TuneIn.get());
        }
        // Creates the manager that connect and onActivityResult both rely on.
        mCallbackManager = CallbackManager.Factory.create();
    }

    @Override public void onDestroy() {

    }

    /**
     * Credential sign-in is not handled by this helper and always reports failure.
     */
    @Override public void signIn(Credential credential, IThirdPartyConnectListener connectListener) {
        connectListener.onFailure();
    }
}
