/*
 * Signs the user in with a username or email and a password. The form base class enables next, and
 * calls send only once both fields are filled and the network is up. send hands the trimmed
 * username and the untrimmed password to a password Authenticate request. Success stores the
 * logged-in state and credentials, reports the sign-in and ends the accounts flow. An error stops
 * the progress display and shows the server's message, or a generic invalid-account text, on the
 * password field.
 */
package tunein.fragments.accounts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import tunein.analytics.AnalyticSender;
import tunein.authentication.AccountSettings;
import tunein.library.R;
import tunein.library.account.Authenticate;
import tunein.library.account.AuthenticateError;

/**
 * The sign-in step of the accounts flow: username or email and password, checked against the
 * app's account server.
 */
public class SignInFragment extends AccountsFormFragment {
    private EditText mUsername;
    private EditText mPassword;

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.sign_in);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View rootView = getView();

        mUsername = (EditText) rootView.findViewById(R.id.accounts_username);
        mPassword = (EditText) rootView.findViewById(R.id.accounts_password);
        addTextWatcher(mUsername);
        addTextWatcher(mPassword);
        setNextButtonState(rootView);

        rootView.findViewById(R.id.accounts_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IAccountsActivityInterface) getActivity()).showNextFragment(new ForgotPasswordFragment());
            }
        });
    }

    @Override
    protected EditText getFirstEmptyField() {
        // The username is trimmed, so spaces alone count as empty. The password is not trimmed, so
        // a password made only of spaces is accepted.
        if (TextUtils.isEmpty(mUsername.getText().toString().trim())) {
            return mUsername;
        }
        return TextUtils.isEmpty(mPassword.getText()) ? mPassword : null;
    }

    @Override
    protected void send() {
        final String username = mUsername.getText().toString().trim();
        final String password = mPassword.getText().toString();

        new Authenticate(Authenticate.PROVIDER_PASSWORD) {
            @Override
            protected void onAuthenticationError(AuthenticateError authenticateErrorCode, String message, String rawResponse) {
                // This runs before the activity check, so the progress state ends even when the
                // screen has already gone; the field error after it needs an activity.
                mConnectionStateViewController.onConnectionSuccess();
                if (getActivity() == null) {
                    return;
                }
                mPassword.setError(TextUtils.isEmpty(message) ? getActivity().getString(R.string.settings_account_invalid) : message);
                mPassword.requestFocus();
            }

            @Override
            protected void onAuthenticationSuccess(String guideId, String userName) {
                // The login is saved and reported before the activity check, so it is kept even if
                // the user left the screen while the request ran.
                AccountSettings.setIsUserLoggedIn(true);
                AccountSettings.setLoggedInData(AccountSettings.AccountSource.EMAIL, userName, password);
                AnalyticSender.sendSignIn(AccountSettings.AccountSource.EMAIL, false);
                if (getActivity() == null) {
                    return;
                }
                completeAccountsFlow();
            }
        }.email(username, password);
    }
}
