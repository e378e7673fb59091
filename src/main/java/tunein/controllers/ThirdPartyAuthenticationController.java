/*
 * Runs third-party sign-in with Facebook or Google for an activity and hands the resulting user id
 * and token to an observer that logs in to the app's account. onCreate has to run first: it builds
 * both platform helpers, and onActivityResult and onDestroy use them without null checks. connect
 * or attemptSmartLockSignIn then picks the helper for the platform and records the observer and
 * platform in shared fields that later callbacks read. After an interactive Google connect, the
 * account is offered to SmartLock before login goes ahead, whether saving succeeds or fails.
 */
package tunein.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.IdentityProviders;

import tunein.authentication.AuthenticationHelper;
import tunein.authentication.IAuthenticationListener;
import tunein.authentication.IThirdPartyConnectListener;
import tunein.library.account.SmartLockHelper;
import tunein.library.opml.Opml;
import tunein.log.LogHelper;
import tunein.model.common.FacebookAuthenticationHelper;
import tunein.model.common.GoogleAuthenticationHelper;
import tunein.model.common.IThirdPartyAuthenticationHelper;
import tunein.model.common.Platform;
import tunein.model.common.ThirdPartyAccountInfo;
import tunein.ui.actvities.TuneInBaseActivity;

public class ThirdPartyAuthenticationController {
    private static final String LOG_TAG = LogHelper.getTag(ThirdPartyAuthenticationController.class);

    /**
     * Set by initPlatform, and null for an unsupported platform; the observer's
     * continueLoginOrCreate reads it.
     */
    private IThirdPartyAuthenticationHelper mCurrentAuthenticationHelper;
    private Platform mCurrentPlatform;
    /**
     * Bound to the looper of the thread that constructs the controller, and passed to
     * AuthenticationHelper.
     */
    private final Handler mHandler = new Handler();
    private FragmentActivity mActivity;
    private IThirdPartyAuthenticationHelper mFacebookAuthenticationHelper;
    private IThirdPartyAuthenticationHelper mGoogleAuthenticationHelper;
    /**
     * Created only after a successful interactive Google connect, and replaced on each such
     * connect.
     */
    private SmartLockHelper mSmartLockHelper;
    /**
     * Each connect or sign-in replaces it, so callbacks from an earlier attempt report to the
     * newest observer.
     */
    private ThirdPartyConnectEventObserver mThirdPartyConnectEventObserver;

    public ThirdPartyAuthenticationController(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Uses a stored credential and passes false, so the credential is not saved back to SmartLock.
     * For an unsupported platform nothing happens and the observer is never called.
     */
    public void attemptSmartLockSignIn(Platform platform, Credential credential, ThirdPartyConnectEventObserver thirdPartyConnectEventObsever) {
        initPlatform(platform, thirdPartyConnectEventObsever);
        if (mCurrentAuthenticationHelper != null) {
            mCurrentAuthenticationHelper.signIn(credential, getIThirdPartyConnectListener(false));
        }
    }

    /**
     * Interactive connect; passing true lets a Google success save the account to SmartLock before
     * login.
     */
    public void connect(Platform platform, final ThirdPartyConnectEventObserver thirdPartyConnectEventObsever) {
        initPlatform(platform, thirdPartyConnectEventObsever);
        if (mCurrentAuthenticationHelper != null) {
            mCurrentAuthenticationHelper.connect(getIThirdPartyConnectListener(true));
        }
    }

    /**
     * The SmartLock helper receives results only while one exists; the two platform helpers always
     * receive them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mSmartLockHelper != null) {
            mSmartLockHelper.onActivityResult(requestCode, resultCode, data);
        }
        mFacebookAuthenticationHelper.onActivityResult(requestCode, resultCode, data);
        mGoogleAuthenticationHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Must be called before any other method. Only the Facebook helper receives the saved state.
     */
    public void onCreate(Bundle savedInstanceState) {
        mGoogleAuthenticationHelper = new GoogleAuthenticationHelper(mActivity);
        mFacebookAuthenticationHelper = new FacebookAuthenticationHelper(mActivity);
        mFacebookAuthenticationHelper.onCreate(savedInstanceState);
    }

    public void onDestroy() {
        if(mSmartLockHelper != null) {
            mSmartLockHelper.destroy();
        }

        mFacebookAuthenticationHelper.onDestroy();
        mGoogleAuthenticationHelper.onDestroy();
    }

    /**
     * Ends the platform session: Facebook logs out; the Google helper keeps no session once it has
     * connected.
     */
    public void disconnect(Platform platform) {
        if (platform == Platform.Facebook) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Reports an error to the observer straight away; no platform call is made.
     */
    public void unlinkAccount(ThirdPartyConnectEventObserver thirdPartyConnectEventOberserver) {
        thirdPartyConnectEventOberserver.onError();
    }

    /**
     * Maps a failure to onFailure(platform, false) and a cancel to onError. A success goes through
     * loginHelper, after an optional SmartLock save.
     */
    private IThirdPartyConnectListener getIThirdPartyConnectListener(final boolean saveSmartLockCredential) {
        return new IThirdPartyConnectListener() {
            @Override
            public void onFailure() {
                mThirdPartyConnectEventObserver.onFailure(mCurrentPlatform, false);
            }

            @Override
            public void onCancel() {
                mThirdPartyConnectEventObserver.onError();
            }

            @Override
            public void onSuccess(String userId, String accessToken, Platform platform) {
                // Saving needs Google, interactive mode and a known account name; the display name
                // is added only when present.
                if (Platform.Google == platform && saveSmartLockCredential) {
                    String accountName = mGoogleAuthenticationHelper.getAccountName();
                    if (accountName != null) {
                        String displayName = mGoogleAuthenticationHelper.getDisplayName();
                        Credential.Builder builder = new Credential.Builder(accountName)
                                .setAccountType(IdentityProviders.GOOGLE);
                        if (displayName != null) {
                            builder.setName(displayName);
                        }
                        Credential credential = builder.build();

                        // The save result comes back through onActivityResult, which forwards it
                        // to this helper while it is held in the field.
                        mSmartLockHelper = new SmartLockHelper((TuneInBaseActivity) mActivity, 923, credential, new SmartLockHelper.SmartLockListener() {
                            @Override
                            public void onSavedSuccessfully() {
                                LogHelper.d(LOG_TAG, "Google password saved to SmartLock");
                                loginHelper(userId, accessToken);
                            }

                            @Override
                            public void onSmartLockFailure(String errorMessage) {
                                LogHelper.e(LOG_TAG, "Failed to save google password to SmartLock: " + errorMessage);

                                // attempt login even if we failed to save credentials as it's an
                                // optional feature the user can re-enable later if desired.
                                loginHelper(userId, accessToken);
                            }
                        }, false);
                        // Returning here leaves login to the SmartLock callbacks, so it happens
                        // once.
                        return;
                    }
                }

                loginHelper(userId, accessToken);
            }
        };
    }

    /**
     * Records the observer and platform before the helper is chosen, so even an unsupported
     * platform replaces the previous observer.
     */
    private void initPlatform(Platform platform, ThirdPartyConnectEventObserver thirdPartyConnectEventObsever) {
        mThirdPartyConnectEventObserver = thirdPartyConnectEventObsever;
        mCurrentPlatform = platform;
        if (platform == Platform.Facebook) {
            mCurrentAuthenticationHelper = mFacebookAuthenticationHelper;
        } else if (platform == Platform.Google) {
            mCurrentAuthenticationHelper = mGoogleAuthenticationHelper;
        } else {
            LogHelper.w(LOG_TAG, "Unhandled platform: " + platform);
            mCurrentAuthenticationHelper = null;
        }
    }

    /**
     * A missing or empty id or token drops the result silently; the observer receives neither
     * connectResult nor an error.
     */
    private void loginHelper(String userId, String accessToken) {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken)) {
            mThirdPartyConnectEventObserver.connectResult(mCurrentPlatform, userId, accessToken);
        }
    }

    /**
     * Holds the controller so the default login can read its current helper, activity and handler.
     * Subclasses override the protected hooks, because the IAuthenticationListener callbacks are
     * final and forward to them.
     */
    public abstract static class ThirdPartyConnectEventObserver implements IAuthenticationListener {

        private ThirdPartyAuthenticationController mThirdPartyAuthenticationController;

        public ThirdPartyConnectEventObserver(ThirdPartyAuthenticationController thirdPartyAuthenticationController) {
            mThirdPartyAuthenticationController = thirdPartyAuthenticationController;
        }

        /**
         * Takes the id and token from the current helper, not from the values given to
         * connectResult, and signs in with the helper's provider key at the SIGN_IN step. A null
         * id or token reports onError to the controller's current observer.
         */
        private void continueLoginOrCreate() {
            IThirdPartyAuthenticationHelper currentAuthenticationHelper = mThirdPartyAuthenticationController.mCurrentAuthenticationHelper;

            String userId = currentAuthenticationHelper.getUserId();
            String accessToken = currentAuthenticationHelper.getAccessToken();

            if (userId != null && accessToken != null) {
                String params = Opml.getLoginAndAutoJoinToAccountViaThirdPartyLoginParams(userId, accessToken, currentAuthenticationHelper.getProviderKey());
                AuthenticationHelper authenticationHelper = new AuthenticationHelper(this);
                authenticationHelper.authenticate(mThirdPartyAuthenticationController.mActivity, mThirdPartyAuthenticationController.mHandler, params, IAuthenticationListener.Step.SIGN_IN, true);
            } else {
                mThirdPartyAuthenticationController.mThirdPartyConnectEventObserver.onError();
            }
        }

        /**
         * The platform connect succeeded. By default this logs in to the app's account with the
         * platform's user id and token.
         */
        public void connectResult(Platform platform, String platformUserId, String accessToken) {
            // The default ignores its arguments and reads the values from the helper instead.
            continueLoginOrCreate();
        }

        /** The platform connect failed. By default this reports an error. */
        public void onFailure(Platform platform, boolean isSignUp) {
            onError();
        }

        /**
         * Does nothing by default; subclasses override it to react to cancels and errors.
         */
        protected void onError() {
        }

        protected void onTuneInLoginViaThirdPartyFailureFailure(IAuthenticationListener.Step step,
                ThirdPartyAccountInfo thirdPartyAccountInfo, int messageResourceId) {
        }

        protected void onTuneInLoginViaThirdPartyPlatformSuccess(IAuthenticationListener.Step step) {
        }

        /**
         * Always passes null account info and -1 as the message resource.
         */
        @Override
        public final void onFailure(IAuthenticationListener.Step step) {
            onTuneInLoginViaThirdPartyFailureFailure(step, null, -1);
        }

        @Override
        public final void onSuccess(IAuthenticationListener.Step step) {
            onTuneInLoginViaThirdPartyPlatformSuccess(step);
        }
    }
}
