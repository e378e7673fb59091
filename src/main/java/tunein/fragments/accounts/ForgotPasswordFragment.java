/*
 * Screen that collects an email address and asks the server to send a password reset. Next is
 * enabled only while the trimmed field is non-empty. Clicking it runs sendEmail, which validates
 * the field, checks connectivity and sends the request. Connection problems go through
 * ConnectionStateViewController, whose retry calls sendEmail again. Success hands the returned
 * username to AccountsActivity, and failure shows a dialog with the server's first alert or a
 * default message.
 */
package tunein.fragments.accounts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import tunein.base.views.ThemedAlertDialog;
import tunein.controllers.ConnectionStateViewController;
import tunein.library.R;
import tunein.library.account.AccountRequests;
import tunein.library.account.SendPasswordResetResponse;
import tunein.library.common.NetworkSettings;
import tunein.network.response.HttpResponse;
import tunein.ui.actvities.AccountsActivity;
import tunein.ui.actvities.TuneInBaseActivity;

public class ForgotPasswordFragment extends AccountsBaseFragment implements ConnectionStateViewController.ConnectionStateViewHost {

    /**
     * Assigned in onActivityCreated. isNextButtonEnabled and sendEmail read it, so neither may run
     * before then.
     */
    private EditText mUsername;

    /**
     * Kept so onPause can dismiss a dialog that is still showing.
     */
    private ThemedAlertDialog mErrorDialog;

    private ConnectionStateViewController mConnectionStateViewController;

    @Override
    public boolean isContentLoaded() {
        return true;
    }

    private void errorInvalidInput(final String errorMessage) {
        // The dialog is shown only when the host is a TuneInBaseActivity that is not destroyed;
        // otherwise the error is dropped silently.
        if (!(getActivity() instanceof TuneInBaseActivity)) {
            return;
        }
        final TuneInBaseActivity activity = (TuneInBaseActivity) this.getActivity();
        if (activity.isActivityDestroyed()) {
            return;
        }
        mErrorDialog = new ThemedAlertDialog(getActivity());
        String msg = errorMessage;
        // "defaultError" is a marker replaced by the localized invalid-account text; any other
        // message, such as a server alert, is shown as given.
        if ("defaultError".equals(errorMessage)) {
            msg = getActivity().getString(R.string.settings_account_invalid);
        }
        mErrorDialog.setMessage(msg);
        mErrorDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.button_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mErrorDialog.setCancelable(true);
        mErrorDialog.show();
    }

    @Override
    public boolean hasNextButton() {
        return true;
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.forgot_password_title);
    }

    @Override
    public boolean isNextButtonEnabled() {
        // Whitespace-only input trims to "" and so keeps Next disabled.
        final String emailTrim = mUsername.getText().toString().trim();
        return !TextUtils.isEmpty(emailTrim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setBackground();
        // Keeps the keyboard visible and resizes the layout so the field and Next button stay on
        // screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        final View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base call runs first so the title, Next visibility and back handler are set before
        // the field is wired.
        super.onActivityCreated(savedInstanceState);

        final View rootView = getView();

        mUsername = (EditText) rootView.findViewById(R.id.emailAddress);
        // The watcher is added after mUsername is assigned, because each change calls
        // setNextButtonState, which reads mUsername.
        addTextWatcher(mUsername);
        View connectionMessageBanner = rootView.findViewById(R.id.no_connection_banner);
        mConnectionStateViewController = new ConnectionStateViewController.Builder(this)
                .noConnectionMessageBanner(connectionMessageBanner)
                .build();
        rootView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendEmail();
                    }
                }
        );
    }

    @Override
    public void onPause() {
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        mErrorDialog = null;
        super.onPause();
    }

    private void sendEmail() {
        final String emailTrim = mUsername.getText().toString().trim();

        // This mirrors the Next enabled rule: an empty trimmed value sets an inline error, moves
        // focus to the field and sends nothing.
        if ("".equals(emailTrim)) {
            String msg = getActivity().getString(R.string.error_missing_fields);
            mUsername.setError(msg);
            mUsername.requestFocus();
            return;
        } else {
            mUsername.setError(null);
        }

        if (!NetworkSettings.haveInternet()) {
            // Type 0 is passed, but retryConnection ignores the type and simply reruns sendEmail.
            mConnectionStateViewController.onConnectionFail(0);
            return;
        }

        // The controller is put into its connecting state before the request goes out.
        mConnectionStateViewController.onConnectionStart();

        new AccountRequests.SendPasswordReset() {
            @Override
            public void onSuccess(SendPasswordResetResponse data) {
                final FragmentActivity activity = getActivity();
                // If the fragment has detached or the host is not an AccountsActivity, success has
                // no visible effect. A null response passes a null username.
                if (activity instanceof AccountsActivity) {
                    ((AccountsActivity) activity).onSignupSuccess(data != null ? data.getUsername() : null);
                }
            }

            @Override
            public boolean continueOnFailure(int errorType, HttpResponse response) {
                // A missing response or an empty first alert falls back to the default message;
                // otherwise the server's alert text is shown.
                if (response == null || TextUtils.isEmpty(response.getFirstAlert())) {
                    errorInvalidInput("defaultError");
                } else {
                    errorInvalidInput(response.getFirstAlert());
                }
                return false;
            }
        }.sendForgotPassword(emailTrim, getActivity());
    }

    @Override
    public void retryConnection(int connectionType) {
        // Any retry repeats the whole send, including validation and the connectivity check.
        sendEmail();
    }
}
