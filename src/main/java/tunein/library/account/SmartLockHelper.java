package tunein.library.account;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

import tunein.analytics.CrashReporter;
import tunein.authentication.IAuthenticationListener;
import tunein.controllers.ThirdPartyAuthenticationController;
import tunein.log.LogHelper;
import tunein.model.common.Platform;
import tunein.ui.actvities.TuneInBaseActivity;
import tunein.ui.helpers.SigninHelper;

/**
 * Helps with Google Smart Lock integration
 */
public class SmartLockHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = LogHelper.getTag(SmartLockHelper.class);
    /**
     * These values serve as activity request codes and also as the auto-manage client ids passed
     * to the builder, so they must stay distinct.
     */
    public static final int GOOGLE_ACCOUNT_REQUEST = 922;
    public static final int GOOGLE_ACCOUNT_SAVE = 923;
    public static final int GOOGLE_ACCOUNT_DISABLE_AUTO_SIGNIN = 924;
    private static final String KEY_IS_RESOLVING = "SmartLockHelper.is_resolving";
    private final WeakReference<TuneInBaseActivity> mActivity;
    private final GoogleApiClient mClient;
    private final SmartLockCallback mCallback;
    private final OnAutoSignInListener mAutoSignInListener;
    private final Credential mCredential;
    private final int mAction;
    /**
     * True while a resolution activity is outstanding. It blocks starting the action again. It is
     * saved and restored through the bundle, so a recreated helper waits for onActivityResult
     * instead of repeating the action.
     */
    private boolean mIsResolving = false;

    /**
     * Constructs helper with supplied info
     *
     * @param activity activity to use/run within
     * @param action one of {@link #GOOGLE_ACCOUNT_REQUEST}, {@link #GOOGLE_ACCOUNT_SAVE} or {@link #GOOGLE_ACCOUNT_DISABLE_AUTO_SIGNIN}
     * @param credential credential to save, only provided in the case of {@link #GOOGLE_ACCOUNT_SAVE}
     * @param callback callback for the result of the call
     * @param isResolving whether or not the action is already resolving.  Must be provided here since {@link #handleStartAction(int)} is called inside the constructor.
     */
    public SmartLockHelper(
            @NonNull TuneInBaseActivity activity, int action, @Nullable final Credential credential,
            @NonNull SmartLockCallback callback, boolean isResolving) {
        // Only the wrapper logs. The failure path below calls the unwrapped callback directly.
        mCallback = new LoggingSmartLockCallback(callback);
        mAutoSignInListener = callback instanceof OnAutoSignInListener ? (OnAutoSignInListener) callback : null;
        mActivity = new WeakReference<TuneInBaseActivity>(activity);
        mCredential = credential;
        mAction = action;
        // This must be set before handleStartAction runs, because that method reads it.
        mIsResolving = isResolving;

        GoogleApiClient client;
        // Any exception while building is reported as failure. mClient is then left null, so
        // destroy does nothing and no action starts.
        try {
            client = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Auth.CREDENTIALS_API)
                    .enableAutoManage(mActivity.get(), action, this)
                    .build();
        } catch (Exception e) {
            CrashReporter.logExceptionOrThrowIfDebug("Smartlock error", e);
            mClient = null;
            callback.onComplete(false);
            return;
        }
        mClient = client;

        // The credential request starts right here. Save and disable wait for onConnected instead.
        handleStartAction(mAction);
    }

    /**
     * Register callback and destroy this helper instance
     *
     * @param success success result of the action
     */
    private void registerOnComplete(boolean success) {
        // Clears the resolving flag, reports the result, then tears the client down. The helper is
        // not reused after this.
        mIsResolving = false;
        mCallback.onComplete(success);
        destroy();
    }

    /**
     * Destroys api client.
     */
    public void destroy() {
        // stopAutoManage is only possible while the activity is still reachable. disconnect runs
        // regardless.
        if (mClient != null) {
            final FragmentActivity activity = mActivity.get();
            if (activity != null) {
                mClient.stopAutoManage(activity);
            }
            mClient.disconnect();
        }
    }

    /**
     * Returns whether the request code needs to be processed by this helper
     *
     * @param requestCode the request code of the intent
     * @return true if this intent should be passed to {@link #onActivityResult(int, int, Intent)}, false otherwise
     */
    public static boolean isSmartLockRequest(int requestCode) {
        return (requestCode == GOOGLE_ACCOUNT_REQUEST || requestCode == GOOGLE_ACCOUNT_SAVE
                || requestCode == GOOGLE_ACCOUNT_DISABLE_AUTO_SIGNIN);
    }

    /**
     * Handles resolutions with result codes
     * Should only be called if {@link #isSmartLockRequest(int)} previously returned true
     *
     * @param requestCode see {@link Activity#onActivityResult(int, int, Intent)}
     * @param resultCode see {@link Activity#onActivityResult(int, int, Intent)}
     * @param data see {@link Activity#onActivityResult(int, int, Intent)}
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!SmartLockHelper.isSmartLockRequest(requestCode)) {
            return;
        }

        // Any result other than RESULT_OK, including a cancel, ends in failure. Save and disable
        // resolutions both finish here with success on RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GOOGLE_ACCOUNT_REQUEST:
                    // The retrieved credential arrives as a parcelable extra under this key.
                    onCredentialRetrieved(data.<Credential>getParcelableExtra("com.google.android.gms.credentials.Credential"));
                    break;
                case GOOGLE_ACCOUNT_SAVE:
                case GOOGLE_ACCOUNT_DISABLE_AUTO_SIGNIN:
                    registerOnComplete(true);
                    break;
            }
        } else {
            registerOnComplete(false);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogHelper.d(LOG_TAG, "Failed to connect to api");
        registerOnComplete(false);
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogHelper.d(LOG_TAG, "Connected to api");
        // Only save and disable act here. The request action was already started from the
        // constructor.
        handleOnConnectedAction(mAction);
    }

    @Override
    public void onConnectionSuspended(int i) {
        //no-op
    }

    /**
     * Save the state of resolving to the bundle
     *
     * @param bundle to be saved.
     */
    public void saveInstanceState(Bundle bundle) {
        // Call this from the host's state saving. Then pass readResolvingState's value into the
        // constructor on recreation.
        bundle.putBoolean(KEY_IS_RESOLVING, mIsResolving);
    }

    /**
     * Reads the boolean for {@link #saveInstanceState(Bundle)}
     *
     * @param savedInstanceState to read from
     * @return true if action is asynchronously resolving
     */
    public static boolean readResolvingState(Bundle savedInstanceState) {
        // A null bundle, as on a fresh start, reads as not resolving.
        return savedInstanceState != null && savedInstanceState.getBoolean(KEY_IS_RESOLVING);
    }

    /**
     * Handles the action once the backing api has connected
     *
     * @param action one of {@link #GOOGLE_ACCOUNT_SAVE} or {@link #GOOGLE_ACCOUNT_DISABLE_AUTO_SIGNIN}
     */
    private void handleOnConnectedAction(int action) {
        //Don't take action if previously resolving an action
        if (mIsResolving) {
            // A pending resolution will report through onActivityResult, so the action is not
            // repeated.
            return;
        }

        if (action == GOOGLE_ACCOUNT_SAVE) {
            // Both save and disable results go through handleCredentialSaveResult. Any resolution
            // for them is therefore launched with the GOOGLE_ACCOUNT_SAVE code.
            Auth.CredentialsApi.save(mClient, mCredential).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    handleCredentialSaveResult(status);
                }
            });
        } else if (action == GOOGLE_ACCOUNT_DISABLE_AUTO_SIGNIN) {
            Auth.CredentialsApi.disableAutoSignIn(mClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    handleCredentialSaveResult(status);
                }
            });
        }
    }

    /**
     * Requests stored credentials when the action is {@link #GOOGLE_ACCOUNT_REQUEST}
     *
     * @param action one of {@link #GOOGLE_ACCOUNT_REQUEST}, {@link #GOOGLE_ACCOUNT_SAVE} or {@link #GOOGLE_ACCOUNT_DISABLE_AUTO_SIGNIN}
     */
    private void handleStartAction(int action) {
        // Don't do anything if already resolving
        if (mIsResolving) {
            return;
        }

        if (action == GOOGLE_ACCOUNT_REQUEST) {
            // The request asks for both password credentials and Google-account credentials.
            final CredentialRequest request = new CredentialRequest.Builder()
                    .setSupportsPasswordLogin(true)
                    .setAccountTypes("https://accounts.google.com")
                    .build();
            Auth.CredentialsApi.request(mClient, request).setResultCallback(
                    new ResultCallback<CredentialRequestResult>() {
                        @Override
                        public void onResult(@NonNull CredentialRequestResult credentialRequestResult) {
                            handleCredentialRequestResult(credentialRequestResult);
                        }
                    }
            );
        }
    }

    /**
     * Handles {@link CredentialRequestResult} callback.
     *
     * @param result to be handled
     */
    private void handleCredentialRequestResult(final @NonNull CredentialRequestResult result) {
        if (result.getStatus().isSuccess()) {
            onCredentialRetrieved(result.getCredential());
        } else {
            // The request code is mAction, so a resolved request comes back through
            // onActivityResult as GOOGLE_ACCOUNT_REQUEST.
            resolveResult(result.getStatus(), mAction);
        }
    }

    /**
     * Handles credential save callback.
     *
     * @param status of the result
     */
    private void handleCredentialSaveResult(@NonNull final Status status) {
        final TuneInBaseActivity activity = mActivity != null ? mActivity.get() : null;
        // If the activity is gone, this returns without any callback.
        if (activity == null) {
            return;
        }

        if (status.isSuccess()) {
            registerOnComplete(true);
        } else if (status.hasResolution()) {
            LogHelper.d(LOG_TAG, "Resolving save");
            try {
                status.startResolutionForResult(activity, SmartLockHelper.GOOGLE_ACCOUNT_SAVE);
                // The flag is set only once the resolution has actually been launched.
                mIsResolving = true;
            } catch (SendIntentException e) {
                Log.e(LOG_TAG, "STATUS: Failed to send resolution.", e);
                registerOnComplete(false);
            }
        } else {
            registerOnComplete(false);
        }
    }

    /**
     * Starts resolution for an Activity to handle.
     *
     * @param status of the result
     */
    private void resolveResult(@NonNull final Status status, int requestCode) {
        if (mIsResolving) {
            return;
        }

        // Only RESOLUTION_REQUIRED opens a resolution. Every other failure status completes with
        // false.
        if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
            try {
                final Activity activity = mActivity.get();
                if (activity == null) {
                    // If the activity is gone, no resolution starts and no callback fires.
                    return;
                }
                status.startResolutionForResult(activity, requestCode);
                mIsResolving = true;
            } catch (SendIntentException e) {
                Log.e(LOG_TAG, "STATUS: Failed to send resolution.", e);
                registerOnComplete(false);
            }
        } else {
            registerOnComplete(false);
        }
    }

    /**
     * Handles a retrieved credential.
     *
     * @param credential containing password or account type data
     */
    private void onCredentialRetrieved(@Nullable final Credential credential) {
        // An empty account type means an id/password credential, handed to an auto sign-in
        // listener when there is one. The Google type goes to third-party sign-in. A null
        // credential or any other type completes nothing.
        if (credential != null) {
            LogHelper.d(LOG_TAG, "Found credential");
            String accountType = credential.getAccountType();
            if (TextUtils.isEmpty(accountType) && mAutoSignInListener != null) {
                mAutoSignInListener.onAutoSignIn(credential);
                registerOnComplete(true);
            } else if (TextUtils.isEmpty(accountType)) {
                signInWithCredential(credential);
            } else if (accountType.equals("https://accounts.google.com")) {
                loginWithGoogle(credential);
            }
        }
    }

    /**
     * Attempts to login with the given credential and hits the callback on completion.
     *
     * @param credential containing email and password
     */
    @UiThread
    private void signInWithCredential(Credential credential) {
        final TuneInBaseActivity activity = mActivity != null ? mActivity.get() : null;
        if (activity == null) {
            return;
        }

        final SigninHelper signinHelper = getSigninHelper(credential);
        // new Handler() binds to the calling thread's looper, which is why this method must run on
        // the UI thread.
        signinHelper.signIn(activity, new Handler());
    }

    @NonNull
    private SigninHelper getSigninHelper(Credential credential) {
        return new SigninHelper(credential.getId(), credential.getPassword()) {
                    @Override
                    protected void onCompletion(boolean success) {
                        // The sign-in outcome completes the helper.
                        registerOnComplete(success);
                    }
                };
    }

    /**
     * Attempts to login with a google account credential
     *
     * @param credential Credential that contains data identifying a google account
     */
    @UiThread
    private void loginWithGoogle(@NonNull final Credential credential) {
        final TuneInBaseActivity activity = mActivity != null ? mActivity.get() : null;
        if (activity == null) {
            return;
        }

        final ThirdPartyAuthenticationController authController = activity.getThirdPartyAuthenticationController();
        // With no auth controller, the helper never reports completion.
        if (authController != null) {
            authController.attemptSmartLockSignIn(Platform.Google, credential, getObserver(authController, credential));
        }
    }

    @NonNull
    private ThirdPartyAuthenticationController.ThirdPartyConnectEventObserver getObserver(
            final ThirdPartyAuthenticationController authController, final Credential credential) {
        return new ThirdPartyAuthenticationController.ThirdPartyConnectEventObserver(authController) {
            @Override
            protected void onTuneInLoginViaThirdPartyPlatformSuccess(IAuthenticationListener.Step step) {
                registerOnComplete(true);
            }

            @Override
            public void onFailure(@NonNull Platform platform, boolean isSignUp) {
                // After a failed Google sign-in, the stored credential is deleted first. The
                // delete's outcome is what reaches the callback.
                deleteCredential(credential);
                super.onFailure(platform, isSignUp);
            }
        };
    }

    /**
     * Deletes the provided credential and registers callback with the result.
     *
     * @param credential to be deleted
     */
    private void deleteCredential(@NonNull final Credential credential) {
        LogHelper.d(LOG_TAG, "Delete credential");
        // Any exception from the delete call, such as one raised with no usable client, is
        // reported as failure.
        try {
            Auth.CredentialsApi.delete(mClient, credential)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull final Status status) {
                            LogHelper.d(LOG_TAG, "delete was a: " + (status.isSuccess() ? "success" : "failure"));
                            registerOnComplete(status.isSuccess());
                        }
                    });
        } catch (Exception e) {
            CrashReporter.logException("Error deleting credential", e);
            registerOnComplete(false);
        }
    }

    public interface SmartLockCallback {
        void onComplete(boolean success);
    }

    /**
     * A SmartLockCallback told whether saving the credential worked.
     */
    public interface SmartLockListener extends SmartLockCallback {
        void onSavedSuccessfully();

        void onSmartLockFailure(String errorMessage);

        @Override
        default void onComplete(boolean success) {
            if (success) {
                onSavedSuccessfully();
            } else {
                onSmartLockFailure("Smart Lock action failed");
            }
        }
    }

    /**
     * A SmartLockCallback that signs in with a stored id and password itself: it receives the
     * credential instead of the helper signing in with it.
     */
    public interface OnAutoSignInListener extends SmartLockCallback {
        void onAutoSignIn(Credential credential);

        @Override
        default void onComplete(boolean success) {
        }
    }

    /**
     * Logs the outcome of the action before passing it on to the wrapped callback
     */
    private class LoggingSmartLockCallback implements SmartLockCallback {
        private final SmartLockCallback mWrappedCallback;

        private LoggingSmartLockCallback(SmartLockCallback callback) {
            mWrappedCallback = callback;
        }

        @Override
        public void onComplete(boolean success) {
            LogHelper.d(LOG_TAG, "Action " + mAction + " completed: " + success);
            mWrappedCallback.onComplete(success);
        }
    }

}
