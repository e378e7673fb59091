/*
 * Registration wall offering sign-in, sign-up, Facebook and Google sign-up, plus terms and privacy
 * links. The host activity must be both an IAccountsActivityInterface and a TuneInBaseActivity. On
 * each start it tries Smart Lock auto sign-in when GET_ACCOUNTS is granted, otherwise it requests
 * the permission with code 400. Google sign-up asks for it with code 401, and
 * onRequestPermissionsResult sends each grant back to the matching step. Third-party sign-up
 * connects through the activity's ThirdPartyAuthenticationController, exchanges the token with
 * OauthLogin, and ends, like Smart Lock success, in completeAccountsFlow.
 */
package tunein.fragments.accounts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.credentials.Credential;

import tunein.analytics.AnalyticSender;
import tunein.analytics.AnalyticsConstants;
import tunein.analytics.BroadcastEventReporter;
import tunein.authentication.AccountSettings;
import tunein.controllers.ConnectionStateViewController;
import tunein.controllers.ThirdPartyAuthenticationController;
import tunein.library.R;
import tunein.library.account.AccountRequests;
import tunein.library.account.Authenticate;
import tunein.library.account.AuthenticateError;
import tunein.library.account.OauthLoginResponse;
import tunein.library.account.SmartLockHelper;
import tunein.library.common.Globals;
import tunein.library.common.NetworkSettings;
import tunein.model.common.Platform;
import tunein.model.report.EventReport;
import tunein.network.response.HttpResponse;
import tunein.ui.actvities.TuneInBaseActivity;
import tunein.ui.actvities.fragments.BaseFragment;

import utility.Utils;

public class RegWallFragment extends BaseFragment implements ConnectionStateViewController.ConnectionStateViewHost, IOnBackPressedHandler {

    private static final String LOG_TAG = RegWallFragment.class.getSimpleName();

    /**
     * Inflated in onCreateView; every adapt method looks up views in it, so adaptForm must run
     * after inflation.
     */
    private View mRootView = null;

    private IAccountsActivityInterface mActivityInterface;
    private ConnectionStateViewController mConnectionStateViewController;
    /**
     * Read from the host intent in onAttach, which runs before onCreateView, where it hides the
     * logo and close button and shows the subscription text.
     */
    private boolean mFromSubscription;
    /**
     * At most one helper exists. It is created lazily by signInWithSmartLock and destroyed and
     * cleared in onDestroyView, so a later start can build a new one.
     */
    private SmartLockHelper mSmartLockHelper;
    /**
     * Restored from saved state in onCreateView and passed to the helper's constructor, so a
     * resolution in progress carries over recreation.
     */
    private boolean mIsSmartLockResolving;
    /**
     * The same host object as mActivityInterface, kept under its TuneInBaseActivity type for
     * permission and Smart Lock calls.
     */
    private TuneInBaseActivity mActivity;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            mActivityInterface = (IAccountsActivityInterface) activity;
            mActivity = (TuneInBaseActivity) activity;
        } catch (ClassCastException e) {
            // One cast failing for either type is rethrown with a message naming both
            // requirements.
            throw new ClassCastException(activity.toString() + " must implement INextListener and TuneInBaseActivity");
        }
        mFromSubscription = activity.getIntent().getBooleanExtra("from_subscription", false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        mIsSmartLockResolving = SmartLockHelper.readResolvingState(savedInstanceState);

        // Reported on every view creation, including recreation.
        trackEvent(AnalyticsConstants.EventCategory.SIGNUP, AnalyticsConstants.EventAction.SCREEN, AnalyticsConstants.EventLabel.STEP0);

        mRootView = inflater.inflate(R.layout.fragment_reg_wall, null);
        if (mFromSubscription) {
            View logo = mRootView.findViewById(R.id.reg_wall_logo);
            if (logo != null) {
                logo.setVisibility(View.GONE);
            }

            View close = mRootView.findViewById(R.id.close_button);
            if (close != null) {
                close.setVisibility(View.GONE);
            }

            View subscription_text = mRootView.findViewById(R.id.reg_wall_subscription_text);
            if (subscription_text != null) {
                subscription_text.setVisibility(View.VISIBLE);
            }
        }
        // Connection failures from third-party sign-up show this banner. Retries come back through
        // retryConnection with the type that was reported.
        View connectionMessageBanner = mRootView.findViewById(R.id.no_connection_banner);
        mConnectionStateViewController = new ConnectionStateViewController.Builder(this)
                .noConnectionMessageBanner(connectionMessageBanner)
                .build();
        adaptForm();
        setBackground();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mActivity != null) {
            // Runs on every start. signInWithSmartLock's own checks keep a second helper from
            // being created.
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                signInWithSmartLock();
            } else {
                // Request code 400 marks this as the Smart Lock request;
                // onRequestPermissionsResult calls signInWithSmartLock when it is granted.
                mActivity.checkAndRequestPermission(Manifest.permission.GET_ACCOUNTS, 400, true);
            }
        }
    }

    private void signInWithSmartLock() {
        // Permission is checked again because this is also reached from the permission callback.
        // The null check keeps repeated starts from stacking helpers.
        if (!AccountSettings.isUserLoggedIn()
                && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED
                && mSmartLockHelper == null) {
            mSmartLockHelper = new SmartLockHelper(
                    mActivity,
                    922,
                    null,
                    new SmartLockHelper.OnAutoSignInListener() {

                        @Override
                        public void onAutoSignIn(final Credential credential) {
                            // A null credential means there is nothing to sign in with, so the
                            // callback does nothing.
                            if (credential != null) {
                                // The ongoing flag is set here and cleared in both the error and
                                // success callbacks below.
                                mActivity.setSmartLockOngoingAttempt(true);
                                new Authenticate(Authenticate.PROVIDER_PASSWORD) {

                                    @Override
                                    protected void onAuthenticationError(final AuthenticateError authenticateErrorCode, final String message, final String rawResponse) {
                                        mActivity.setSmartLockOngoingAttempt(false);
                                        // Only a locked account shows a dialog; any other error
                                        // just clears the ongoing flag.
                                        switch (authenticateErrorCode) {
                                            case ACCOUNT_LOCKED:
                                                mActivity.createSmartLockErrorDialog(message);
                                                break;
                                        }
                                    }

                                    @Override
                                    protected void onAuthenticationSuccess(final String guideId, final String userName) {
                                        mActivity.setSmartLockOngoingAttempt(false);
                                        AnalyticSender.sendSignIn(AccountSettings.AccountSource.EMAIL, true);

                                        AccountSettings.setIsUserLoggedIn(true);
                                        // The account is stored as an email login using the
                                        // credential's id and password.
                                        AccountSettings.setLoggedInData(AccountSettings.AccountSource.EMAIL, credential.getId(), credential.getPassword());

                                        // can invalidate options menu login items from here
                                        final FragmentActivity activity = RegWallFragment.this.getActivity();
                                        if (activity != null && activity instanceof TuneInBaseActivity) {
                                            // The keyboard is hidden and the options menu
                                            // refreshed only if the fragment is still attached to
                                            // a TuneInBaseActivity.
                                            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                            ((TuneInBaseActivity) activity).invalidateOptionsMenu();
                                        }
                                        completeAccountsFlow();
                                    }

                                }.email(credential.getId(), credential.getPassword());
                            }
                        }
                    },
                    mIsSmartLockResolving
            );
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the helper only while one exists; otherwise they are ignored here.
        if (mSmartLockHelper != null) {
            mSmartLockHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSmartLockHelper != null) {
            // Saves the helper's state so onCreateView can restore mIsSmartLockResolving after
            // recreation.
            mSmartLockHelper.saveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        // Released with the view and set to null so signInWithSmartLock can create a fresh helper
        // later.
        if (mSmartLockHelper != null) {
            mSmartLockHelper.destroy();
            mSmartLockHelper = null;
        }
        super.onDestroyView();
    }

    /**
     * Each adapt step returns quietly when its view is missing from the layout, so layouts may
     * leave controls out.
     */
    private void adaptForm() {
        adaptClose();
        adaptSignIn();
        adaptSignUp();
        adaptSignUpFB();
        adaptSignUpGoogle();
        adaptTermsOfService();
        adaptPrivacyPolicy();
    }

    private void adaptSignIn() {
        // Both the sign-in link and the "or" text open sign-in; each is null-checked on its own.
        final TextView smartLinkButton = (TextView) mRootView.findViewById(R.id.fragment_reg_wall_sign_in);
        final TextView orView = (TextView) mRootView.findViewById(R.id.fragment_reg_wall_or);

        if (smartLinkButton != null) {
            smartLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSignInClicked();
                }
            });
        }
        if (orView != null) {
            orView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSignInClicked();
                }
            });
        }
    }


    private void adaptSignUp() {
        final View signUpView = mRootView.findViewById(R.id.fragment_reg_wall_sign_up);

        if (signUpView == null) {
            return;
        }

        signUpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSignUpClicked();
            }
        });
    }

    private void adaptClose() {
        final ImageButton closeView = (ImageButton) mRootView.findViewById(R.id.close_button);

        if (closeView == null) {
            return;
        }

        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The activity can be gone if a click arrives after detach.
                if (getActivity() == null) {
                    return;
                }
                getActivity().finish();

            }
        });
    }


    private void adaptSignUpFB() {
        final TextView signUpFBView = (TextView) mRootView.findViewById(R.id.fragment_reg_wall_sign_up_fb);

        if (signUpFBView == null) {
            return;
        }

        signUpFBView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                thirdPartyClickListener(Platform.Facebook);
            }
        });
    }

    private void adaptSignUpGoogle() {
        final TextView signUpView = (TextView) mRootView.findViewById(R.id.fragment_reg_wall_sign_up_plus);

        if (signUpView == null) {
            return;
        }
        // The Google button is made visible explicitly whenever it exists in the layout.
        signUpView.setVisibility(View.VISIBLE);
        signUpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                thirdPartyClickListener(Platform.Google);
            }
        });
    }

    private void adaptTermsOfService() {
        final TextView signUpView = (TextView) mRootView.findViewById(R.id.fragment_reg_wall_terms_of_service);

        if (signUpView == null) {
            return;
        }

        signUpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTermsOfServiceClicked();
            }
        });
    }

    private void adaptPrivacyPolicy() {
        final TextView privacyPolicyView = (TextView) mRootView.findViewById(R.id.fragment_reg_wall_privacy_policy);

        if (privacyPolicyView == null) {
            return;
        }

        privacyPolicyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onPrivacyPolicyClicked();
            }
        });
    }

    private void onTermsOfServiceClicked() {
        Utils.launchUrl(getActivity(), "http://radio.example/policies/");
    }


    private void onPrivacyPolicyClicked() {
        Utils.launchUrl(getActivity(), "http://radio.example/policies/privacy/");
    }

    private void onSignInClicked() {
        final FragmentActivity activity = getFragmentActivity();
        // Works only when the host implements IAccountsActivityInterface; otherwise the click is
        // ignored. It pushes a new SignInFragment and runs the fade-in.
        if (activity == null
                || !IAccountsActivityInterface.class.isAssignableFrom(activity.getClass())) {
            return;
        }

        ((IAccountsActivityInterface) activity).showNextFragment(new SignInFragment());
        ((IAccountsActivityInterface) activity).animateFadeIn();
    }


    private void onSignUpClicked() {
        final FragmentActivity activity = getFragmentActivity();
        // Same guard as sign-in, but pushes a new SignUpFragment.
        if (activity == null
                || !IAccountsActivityInterface.class.isAssignableFrom(activity.getClass())) {
            return;
        }

        ((IAccountsActivityInterface) activity).showNextFragment(new SignUpFragment());
        ((IAccountsActivityInterface) activity).animateFadeIn();
    }

    /**
     * Returns null when the fragment is detached or the host is not a FragmentActivity.
     */
    private FragmentActivity getFragmentActivity() {
        FragmentActivity activity = null;
        final Activity tempActivity = this.getActivity();

        if (tempActivity != null && FragmentActivity.class.isAssignableFrom(tempActivity.getClass())) {
            activity = (FragmentActivity) tempActivity;
        }

        return activity;
    }

    private void completeAccountsFlow() {
        // Same state value and host notification as the base class version, kept here because this
        // fragment does not extend it.
        Globals.setRegWallState(4);
        mActivityInterface.onAccountsFlowCompleted();
    }

    @Override
    public boolean isContentLoaded() {
        return true;
    }

    private void thirdPartyClickListener(Platform target) {
        // A detached fragment returns before any permission, connectivity or tracking step.
        final TuneInBaseActivity activity = (TuneInBaseActivity) this.getActivity();
        if (activity == null) {
            return;
        }

        if (target == Platform.Google) {
            // Without GET_ACCOUNTS, permission is requested with code 401, and a grant is routed
            // back here.
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                mActivity.checkAndRequestPermission(Manifest.permission.GET_ACCOUNTS, 401, true);
                return;
            }
        }

        if (!NetworkSettings.haveInternet()) {
            // Facebook reports type 1 and Google type 2, matching the cases retryConnection maps
            // back.
            mConnectionStateViewController.onConnectionFail(target == Platform.Facebook ? 1 : 2);
            return;
        }

        // The step-one event is recorded only after the permission and connectivity checks pass.
        if (target == Platform.Google) {
            trackEvent(AnalyticsConstants.EventCategory.SIGNUP, AnalyticsConstants.EventAction.CREATE_GOOGLE, AnalyticsConstants.EventLabel.STEP1);
        } else if (target == Platform.Facebook) {
            trackEvent(AnalyticsConstants.EventCategory.SIGNUP, AnalyticsConstants.EventAction.CREATE_FACEBOOK, AnalyticsConstants.EventLabel.STEP1);
        }

        // The connecting state is set before connect, and the observer below carries the target
        // through to the login callbacks.
        mConnectionStateViewController.onConnectionStart();
        ThirdPartyAuthenticationController thirdPartyAuthenticationController = activity.getThirdPartyAuthenticationController();
        thirdPartyAuthenticationController.connect(target, getObserver(thirdPartyAuthenticationController, target));
    }

    private ThirdPartyAuthenticationController.ThirdPartyConnectEventObserver getObserver(final ThirdPartyAuthenticationController thirdPartyAuthenticationController, final Platform target) {
        return new ThirdPartyAuthenticationController.ThirdPartyConnectEventObserver(thirdPartyAuthenticationController) {
            @Override
            public void connectResult(final Platform platform, final String platformUserId, final String accessToken) {

                // A result that arrives after detach is dropped before any login request.
                if (getFragmentActivity() == null) {
                    return;
                }

                // The token is exchanged only while online; offline, the result is dropped without
                // updating the banner.
                if (NetworkSettings.haveInternet()) {
                    new AccountRequests.OauthLogin() {
                        @Override
                        public void onSuccess(final OauthLoginResponse data) {
                            // The platform session is disconnected after any successful response.
                            // The step-two event and flow completion need non-null data.
                            thirdPartyAuthenticationController.disconnect(target);
                            if (data != null) {
                                if (target == Platform.Facebook) {
                                    trackEvent(AnalyticsConstants.EventCategory.SIGNUP, AnalyticsConstants.EventAction.CREATE_FACEBOOK, AnalyticsConstants.EventLabel.STEP2);
                                } else if (target == Platform.Google) {
                                    trackEvent(AnalyticsConstants.EventCategory.SIGNUP, AnalyticsConstants.EventAction.CREATE_GOOGLE, AnalyticsConstants.EventLabel.STEP2);
                                }
                                completeAccountsFlow();
                            }
                        }

                        @Override
                        public boolean continueOnFailure(final int retCode, final HttpResponse httpResponse) {
                            // On failure Facebook logs out through LoginManager and Google
                            // disconnects through the controller. Both return false.
                            if (target == Platform.Facebook) {
                                LoginManager.getInstance().logOut();
                            } else if (target == Platform.Google) {
                                thirdPartyAuthenticationController.disconnect(target);
                            }
                            return false;
                        }
                    }.oauthLogin(platform, platformUserId, accessToken);
                }
            }
        };
    }

    private void trackEvent(final AnalyticsConstants.EventCategory eventCategory,
                            final AnalyticsConstants.EventAction eventAction,
                            final AnalyticsConstants.EventLabel eventLabel) {
        new BroadcastEventReporter().reportEvent(EventReport.create(eventCategory, eventAction, eventLabel));
    }

    @Override
    public void retryConnection(int type) {
        // Only types 1 and 2 are retried; any other type is ignored.
        switch (type) {
            case 1:
                thirdPartyClickListener(Platform.Facebook);
                break;
            case 2:
                thirdPartyClickListener(Platform.Google);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // permissions and grantResults are read as parallel arrays. Only a granted GET_ACCOUNTS
        // entry acts, choosing Smart Lock for code 400 or Google sign-up for 401.
        for (int i = 0; i < permissions.length; i++) {

            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                String permission = permissions[i];
                if (Manifest.permission.GET_ACCOUNTS.equals(permission)) {
                    // Smart Lock permission request
                    if (requestCode == 400) {
                        signInWithSmartLock();
                        // Google sign-up permission request
                    } else if (requestCode == 401) {
                        thirdPartyClickListener(Platform.Google);
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back press only records a skip event here; it does not navigate.
        trackEvent(AnalyticsConstants.EventCategory.SIGNUP, AnalyticsConstants.EventAction.SKIP, AnalyticsConstants.EventLabel.COMPLETE);
    }

}
