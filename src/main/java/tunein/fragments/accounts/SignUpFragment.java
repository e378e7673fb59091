/*
 * Creates an email account from a username, an email and a password. Once the base form finds all
 * three filled and the network up, send records a sign-up analytics event and posts the trimmed
 * username and email, with the untrimmed password, through AccountRequests.SignUp. Success ends
 * the accounts flow if the fragment still has its activity. Failure stops the progress display and
 * shows the server's first alert, or a generic connection error, on the username field.
 */
package tunein.fragments.accounts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import tunein.analytics.AnalyticsConstants;
import tunein.library.R;
import tunein.library.account.AccountRequests;
import tunein.network.response.HttpResponse;

/**
 * The email sign-up step of the accounts flow: creates an account on the app's account server.
 */
public class SignUpFragment extends AccountsFormFragment {
    private EditText mUsername;
    private EditText mEmail;
    private EditText mPassword;

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.sign_up);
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
    }

    @Override
    protected EditText getFirstEmptyField() {
        // Fields are checked in screen order, so the error lands on the topmost empty one. The
        // text fields are trimmed but the password is not, so a password of spaces counts as
        // filled.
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

    @Override
    protected void send() {
        trackEvent(AnalyticsConstants.EventCategory.SIGNUP, AnalyticsConstants.EventAction.CREATE, AnalyticsConstants.EventLabel.STEP1);

        new AccountRequests.SignUp() {
            @Override
            public void onSuccess(String username) {
                // Without an activity there is nothing left to finish, so a success that arrives
                // after the screen is gone is dropped.
                if (getActivity() == null) {
                    return;
                }
                completeAccountsFlow();
            }

            @Override
            public boolean continueOnFailure(int errorType, HttpResponse response) {
                // This runs before the activity check, so the progress state is reset even when
                // the screen is gone.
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
}
