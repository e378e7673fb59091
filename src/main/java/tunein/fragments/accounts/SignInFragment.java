package tunein.fragments.accounts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import tunein.analytics.AnalyticSender;
import tunein.authentication.AccountSettings;
import tunein.controllers.ConnectionStateViewController;
import tunein.library.R;
import tunein.library.account.Authenticate;
import tunein.library.account.AuthenticateError;
import tunein.library.common.NetworkSettings;

/**
 * The sign-in step of the accounts flow: username or email and password, checked against the
 * app's account server.
 */
public class SignInFragment extends AccountsBaseFragment implements ConnectionStateViewController.ConnectionStateViewHost {
    private EditText mUsername;
    private EditText mPassword;
    private ConnectionStateViewController mConnectionStateViewController;

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.sign_in);
    }

    @Override
    public boolean hasNextButton() {
        return true;
    }

    @Override
    public boolean isNextButtonEnabled() {
        return !TextUtils.isEmpty(mUsername.getText().toString().trim()) && !TextUtils.isEmpty(mPassword.getText());
    }

    @Override
    public boolean isContentLoaded() {
        return true;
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
        mConnectionStateViewController = new ConnectionStateViewController.Builder(this)
                .noConnectionMessageBanner(rootView.findViewById(R.id.no_connection_banner))
                .build();

        rootView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        rootView.findViewById(R.id.accounts_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IAccountsActivityInterface) getActivity()).showNextFragment(new ForgotPasswordFragment());
            }
        });
    }

    private void signIn() {
        final String username = mUsername.getText().toString().trim();
        final String password = mPassword.getText().toString();

        // The first empty field gets the error and no request is sent.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            EditText emptyField = TextUtils.isEmpty(username) ? mUsername : mPassword;
            emptyField.setError(getActivity().getString(R.string.error_missing_fields));
            emptyField.requestFocus();
            return;
        }

        if (!NetworkSettings.haveInternet()) {
            mConnectionStateViewController.onConnectionFail(0);
            return;
        }
        mConnectionStateViewController.onConnectionStart();

        new Authenticate(Authenticate.PROVIDER_PASSWORD) {
            @Override
            protected void onAuthenticationError(AuthenticateError authenticateErrorCode, String message, String rawResponse) {
                mConnectionStateViewController.onConnectionSuccess();
                if (getActivity() == null) {
                    return;
                }
                mPassword.setError(TextUtils.isEmpty(message) ? getActivity().getString(R.string.settings_account_invalid) : message);
                mPassword.requestFocus();
            }

            @Override
            protected void onAuthenticationSuccess(String guideId, String userName) {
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

    /**
     * A retry after the no-connection banner sends the sign-in again with the fields as they are
     * now.
     */
    @Override
    public void retryConnection(int connectionType) {
        signIn();
    }
}
