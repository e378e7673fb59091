package tunein.authentication;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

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
     * Logs in to the app's account with the given login parameters, then tells the listener on the
     * handler's thread.
     */
    public void authenticate(FragmentActivity activity, Handler handler, String params, IAuthenticationListener.Step step, boolean autoJoin) {
        throw new UnsupportedOperationException("not written yet");
    }
}
