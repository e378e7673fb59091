/*
 * Starts a password authentication with the stored e-mail and password and posts the outcome to
 * the given handler. onCompletion therefore runs on that handler's thread, not on the thread of
 * the authentication callback. On success it marks the user logged in and saves the e-mail and
 * password, then posts true. On error it logs the message and posts false.
 */
package tunein.ui.helpers;

import android.os.Handler;

import tunein.authentication.AccountSettings;
import tunein.library.account.Authenticate;
import tunein.library.account.AuthenticateError;
import tunein.log.LogHelper;
import tunein.ui.actvities.TuneInBaseActivity;

/**
 * Signs in with a stored e-mail and password; onCompletion is told the outcome on the handler's
 * thread.
 */
public abstract class SigninHelper {
    private static final String LOG_TAG = LogHelper.getTag(SigninHelper.class);

    private final String mUsername;
    private final String mPassword;

    public SigninHelper(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    protected abstract void onCompletion(boolean success);

    public void signIn(TuneInBaseActivity activity, final Handler handler) {
        new Authenticate(Authenticate.PROVIDER_PASSWORD) {

            @Override
            protected void onAuthenticationError(AuthenticateError authenticateErrorCode, String message, String rawResponse) {
                LogHelper.d(LOG_TAG, "sign in failed: %s", message);
                complete(handler, false);
            }

            @Override
            protected void onAuthenticationSuccess(String guideId, String userName) {
                // Account state is written before the result is posted, so onCompletion(true)
                // already sees the user as logged in.
                AccountSettings.setIsUserLoggedIn(true);
                AccountSettings.setLoggedInData(AccountSettings.AccountSource.EMAIL, mUsername, mPassword);
                complete(handler, true);
            }
        }.email(mUsername, mPassword);
    }

    private void complete(Handler handler, final boolean success) {
        // Posting rather than calling directly moves onCompletion onto the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onCompletion(success);
            }
        });
    }
}
