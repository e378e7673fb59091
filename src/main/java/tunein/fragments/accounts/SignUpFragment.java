package tunein.fragments.accounts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import tunein.analytics.AnalyticsConstants;
import tunein.controllers.ConnectionStateViewController;
import tunein.library.R;
import tunein.library.account.AccountRequests;
import tunein.library.common.NetworkSettings;
import tunein.network.response.HttpResponse;

/**
 * The email sign-up step of the accounts flow: creates an account on the app's account server.
 */
public class SignUpFragment extends AccountsBaseFragment implements ConnectionStateViewController.ConnectionStateViewHost {
    private EditText mUsername;
    private EditText mEmail;
    private EditText mPassword;
    private ConnectionStateViewController mConnectionStateViewController;

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.sign_up);
    }

    @Override
    public boolean hasNextButton() {
        return true;
    }

    @Override
    public boolean isNextButtonEnabled() {
        return getFirstEmptyField() == null;
    }

    @Override
    public boolean isContentLoaded() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View rootView = getView();

        mUsername = (EditText) rootView.findViewById(R.id.accounts_username);
        mEmail = (EditText) rootView.findViewById(R.id.accounts_email);
        mPassword = (EditText) rootView.findViewById(R.id.accounts_password);
        addTextWatcher(mUsername);
        addTextWatcher(mEmail);
        addTextWatcher(mPassword);
        setNextButtonState(rootView);
        mConnectionStateViewController = new ConnectionStateViewController.Builder(this)
                .noConnectionMessageBanner(rootView.findViewById(R.id.no_connection_banner))
                .build();

        rootView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }

    /**
     * The first field left empty (user name and e-mail are trimmed), or null when all are filled.
     */
    private EditText getFirstEmptyField() {
        if (TextUtils.isEmpty(mUsername.getText().toString().trim())) {
            return mUsername;
        }
        if (TextUtils.isEmpty(mEmail.getText().toString().trim())) {
            return mEmail;
        }
        if (TextUtils.isEmpty(mPassword.getText())) {
            return mPassword;
        }
        return null;
    }

    private void signUp() {
        final EditText emptyField = getFirstEmptyField();
        if (emptyField != null) {
            emptyField.setError(getActivity().getString(R.string.error_missing_fields));
            emptyField.requestFocus();
            return;
        }

        if (!NetworkSettings.haveInternet()) {
            mConnectionStateViewController.onConnectionFail(0);
            return;
        }
        mConnectionStateViewController.onConnectionStart();
        trackEvent(AnalyticsConstants.EventCategory.SIGNUP, AnalyticsConstants.EventAction.CREATE, AnalyticsConstants.EventLabel.STEP1);

        new AccountRequests.SignUp() {
            @Override
            public void onSuccess(String username) {
                if (getActivity() == null) {
                    return;
                }
                completeAccountsFlow();
            }

            @Override
            public boolean continueOnFailure(int errorType, HttpResponse response) {
                mConnectionStateViewController.onConnectionSuccess();
                if (getActivity() == null) {
                    return false;
                }
                // The server's reason (say, a user name already taken) shows on the user name.
                String alert = response == null ? null : response.getFirstAlert();
                mUsername.setError(TextUtils.isEmpty(alert) ? getActivity().getString(R.string.guide_connection_error) : alert);
                mUsername.requestFocus();
                return false;
            }
        }.signUp(mUsername.getText().toString().trim(), mEmail.getText().toString().trim(), mPassword.getText().toString());
    }

    @Override
    public void retryConnection(int connectionType) {
        signUp();
    }
}
