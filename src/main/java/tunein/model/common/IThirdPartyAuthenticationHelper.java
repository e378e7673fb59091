/*
 * Lets the host activity forward its onCreate, onActivityResult and onDestroy calls. connect and
 * signIn start a sign-in that reports to the given listener, and the getters read the account's
 * token, names, provider key and user id.
 */
package tunein.model.common;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.credentials.Credential;

import tunein.authentication.IThirdPartyConnectListener;

/**
 * Signs a user in with a third-party platform and tells the account it got.
 */
public interface IThirdPartyAuthenticationHelper {
    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void connect(IThirdPartyConnectListener connectListener);

    void signIn(Credential credential, IThirdPartyConnectListener connectListener);

    String getAccessToken();

    String getAccountName();

    String getDisplayName();

    String getProviderKey();

    String getUserId();
}
