/*
 * A process-wide singleton observer that shows the registration wall when a failed response looks
 * like an authentication failure. That means either error code 401 or an error message containing
 * "authentication challenge". Successful responses are ignored.
 */
package tunein.network.responseobserver;

import android.text.TextUtils;

import tunein.base.network.INetworkProvider;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;
import tunein.library.common.TuneIn;
import tunein.ui.actvities.RegWallController;

/**
 * This observer listens out for any authentication challenges and responds by prompting the user
 * to log back in from the reg wall.
 * 
 */
public class AuthenticationFailureObserver implements
    INetworkProvider.INetworkProviderObserver {

  private static final int AUTHENTICATION_ERROR = 401;
  private static final String AUTH_CHALLENGE = "authentication challenge";

  private static AuthenticationFailureObserver sInstance = null;
  private static final Object sLock = new Object();
  private AuthenticationFailureObserver() {
    // Purposefully empty
  }

  /**
   * Creating the instance lazily under sLock means concurrent first calls all receive the same
   * instance.
   */
  public static AuthenticationFailureObserver getInstance() {
    synchronized (sLock) {
      if (sInstance == null) {
        sInstance = new AuthenticationFailureObserver();
      }
      return sInstance;
    }
  }
  
  @Override
  public void onResponseError(final ErrorInfo errorInfo) {
    boolean isAuthChallenge = false;
    final String errorMessage = errorInfo.getErrorMessage();
    // The message test is skipped for a null or empty message, so contains is never called on
    // null.
    if (!TextUtils.isEmpty(errorMessage)) {
      isAuthChallenge = errorMessage.contains(AUTH_CHALLENGE);
    }
    // Either check alone is enough. For example, code 500 with a message that includes
    // "authentication challenge" still shows the wall.
    if (errorInfo.getErrorCode() == AUTHENTICATION_ERROR || isAuthChallenge) {
      // Uses the application-wide context from TuneIn.get(), not an activity.
      RegWallController.getInstance().showRegWallWithAppContext(TuneIn.get());
    }
  }

  @Override
  public void onResponseSuccess(final Response response) {
    // Purposefully empty
  }
}
