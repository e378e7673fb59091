package tunein.fragments.accounts;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import tunein.controllers.ConnectionStateViewController;
import tunein.library.R;
import tunein.library.common.NetworkSettings;

/**
 * Base for the accounts-flow forms that the next button sends: next is enabled once every field is
 * filled, and a send while offline shows the no-connection banner, whose retry sends again with
 * the fields as they are then.
 */
public abstract class AccountsFormFragment extends AccountsBaseFragment implements ConnectionStateViewController.ConnectionStateViewHost {
    protected ConnectionStateViewController mConnectionStateViewController;

    /**
     * The first field left empty (text fields trimmed, passwords not), or null when all are filled.
     */
    protected abstract EditText getFirstEmptyField();

    /**
     * Sends the form's request; the fields are filled and the connection has started.
     */
    protected abstract void send();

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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View rootView = getView();
        mConnectionStateViewController = new ConnectionStateViewController.Builder(this)
                .noConnectionMessageBanner(rootView.findViewById(R.id.no_connection_banner))
                .build();
        rootView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // The first empty field gets the error and no request is sent.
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
        send();
    }

    /**
     * A retry after the no-connection banner sends the form again with the fields as they are now.
     */
    @Override
    public void retryConnection(int connectionType) {
        submit();
    }
}
