package tunein.authentication;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import tunein.library.account.AccountRequests;
import tunein.library.account.OauthLoginResponse;
import tunein.network.response.HttpResponse;

/**
 * Runs a login: either a token fetch whose phases go to an IAuthenticationHelperListener, or the
 * app's own login with given parameters, whose result goes to an IAuthenticationListener.
 */
public class AuthenticationHelper {
    private IAuthenticationHelperListener mHelperListener;
    private IAuthenticationListener mListener;

    public AuthenticationHelper(IAuthenticationHelperListener helperListener) {
        mHelperListener = helperListener;
    }

    public AuthenticationHelper(IAuthenticationListener listener) {
        mListener = listener;
    }

    public void onAuthenticationBegin() {
        mHelperListener.onAuthenticationBegin();
    }

    public String onAuthenticationAttempt() {
        return mHelperListener.onAuthenticationAttempt();
    }

    public void onAuthenticationComplete(String authToken) {
        mHelperListener.onAuthenticationComplete(authToken);
    }

    /**
     * Logs in to the app's account with the given third-party login parameters (which say whether
     * to join a new account), then tells the listener on the handler's thread.
     */
    public void authenticate(FragmentActivity activity, final Handler handler, String params, final IAuthenticationListener.Step step, boolean autoJoin) {
        new AccountRequests.OauthLogin() {
            @Override
            public void onSuccess(OauthLoginResponse data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSuccess(step);
                    }
                });
            }

            @Override
            public boolean continueOnFailure(int errorType, HttpResponse response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFailure(step);
                    }
                });
                return false;
            }
        }.login(params);
    }
}
