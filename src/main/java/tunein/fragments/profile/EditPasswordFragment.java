/*
 * Lets a user change their password. Three fields are checked locally, then an edit-password
 * request is sent and a progress dialog blocks the screen until the reply comes. onCreate reads
 * the user name from the "username" argument, and onActivityCreated binds the fields that
 * validation and the save listener read. EditPasswordObserver passes the result to handleSuccess,
 * which finishes the activity, or to handleError, which shows a field error or a toast. Both
 * handlers and onDestroy dismiss and clear the shared progress dialog.
 */
package tunein.fragments.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;

import tunein.base.network.response.ErrorInfo;
import tunein.base.network.request.BaseRequest;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.model.common.OpmlResponseObject;
import tunein.network.NetworkRequestExecutor;
import tunein.network.requestfactory.AccountRequestFactory;
import tunein.network.response.OpmlResponseObserver;
import tunein.ui.actvities.fragments.BaseFragment;

import utility.Utils;

public class EditPasswordFragment extends BaseFragment {

	private EditText mOld = null;
	private EditText mNew = null;
	private EditText mConfirm = null;
	/**
	 * Sent unchanged with the request as the account whose password is changed.
	 */
	private String mUserName = null;
	/**
	 * Set only while a request is running. Each place that dismisses it also sets it to null, so a
	 * later dismiss is skipped.
	 */
	private ProgressDialog mProgressDialog = null;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_password, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fails if the fragment has no arguments, so whoever creates it must supply a Bundle
		// holding "username".
		mUserName = getArguments().getString("username");
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// setup action bar
		final ActionBarActivity activity = (ActionBarActivity) this.getActivity();
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setTitle(getActivity().getString(R.string.edit_password_title));
		}

		// Initialise views
		final View view = getView();
		final Button profileButton = (Button) view.findViewById(R.id.save_password_button);
		mOld = (EditText) view.findViewById(R.id.edit_password_current);
		mNew = (EditText) view.findViewById(R.id.edit_password_new);
		mConfirm = (EditText) view.findViewById(R.id.edit_password_confirm);

		// show the soft keyboard
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mOld, InputMethodManager.SHOW_IMPLICIT);
				
		//new password on click
		profileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If a check fails, one field shows an error and no request is sent.
				if (!validateFields()) return;
				updatePassword();
			}
	    });	
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				// The up arrow pops only this fragment, while a successful save finishes the whole
				// activity.
				getActivity().getSupportFragmentManager().popBackStack();
				return true;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}
	
	private void clearErrors() {
		mOld.setError(null);
		mNew.setError(null);
		mConfirm.setError(null);
	}
	
	private void setError(final EditText editText, final String message) {
		// Making the field focusable in touch mode lets requestFocus work on touch screens, so the
		// error appears at that field.
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.setError(message);
	}

	/**
	 * Returns true only when all three fields are non-empty and the new and confirm texts match
	 * exactly. Example: current "a", new "b", confirm "c" reach the last branch, and the confirm
	 * field gets the mismatch message. The empty-field message is a format string filled with the
	 * field's label.
	 */
	private boolean validateFields() {
		String errorMessage = null;
		EditText errorEditText = null;
		
		final String emptyFieldMessage = getActivity().getString(R.string.edit_password_empty_field);
		final String currentPassword = mOld.getText().toString();
		final String newPassword = mNew.getText().toString();
		final String confirmPassword = mConfirm.getText().toString();

		// the order is important. we show error using the first failed validation here
		if (TextUtils.isEmpty(currentPassword)) {
			errorMessage = String.format(emptyFieldMessage, getActivity().getString(R.string.edit_password_current));
			errorEditText = mOld;
		} else if (TextUtils.isEmpty(newPassword)) {
			errorMessage = String.format(emptyFieldMessage, getActivity().getString(R.string.edit_password_new));
			errorEditText = mNew;
		} else if (TextUtils.isEmpty(confirmPassword)) {
			errorMessage = String.format(emptyFieldMessage, getActivity().getString(R.string.edit_password_confirm));
			errorEditText = mConfirm;
		}else if (!newPassword.equals(confirmPassword)) {
			errorMessage = getActivity().getString(R.string.edit_password_password_not_match);
			errorEditText = mConfirm;
		}
		
		// Old errors are cleared first, so at most one field shows an error at a time.
		if (errorMessage != null && errorEditText != null) {
			clearErrors();
			setError(errorEditText, errorMessage);
			return false;
		} 
		
		return true;
	}

	
    private void updatePassword()
    {
    	clearErrors();
    	
    	final AccountRequestFactory factory = new AccountRequestFactory();
        // Only the current and new texts are sent. The confirm text is used only for validation.
        final BaseRequest<OpmlResponseObject> request = factory.buildEditPasswordRequest(mUserName, mOld.getText().toString(), mNew.getText().toString());

        NetworkRequestExecutor requestExecutor = NetworkRequestExecutor.getInstance(TuneIn.get());
        requestExecutor.executeRequest(request, new EditPasswordObserver());
        // The dialog spins without progress and cannot be cancelled, so the user waits until a
        // handler or onDestroy closes it.
        mProgressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.edit_password_save_title),  getActivity().getString(R.string.please_wait), true, false);
        
        Utils.dismissKeyboard(getActivity());
    }

	@Override
	public void onPause() {
		super.onPause();

		Utils.dismissKeyboard(getActivity());
	}

	@Override
	public void onDestroy() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		super.onDestroy();
	}

	private void handleSuccess() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        final FragmentActivity activity = getActivity();
        // The toast and finish are skipped if the fragment is detached or the activity is already
        // closing.
        if (activity != null && !activity.isFinishing()) {
        	Toast.makeText(activity, getActivity().getString(R.string.edit_password_save_success), Toast.LENGTH_SHORT).show();
            activity.finish();
        }
	}
	
	private void handleError(final OpmlResponseObject response) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // A detached fragment has no context for strings or toasts, so only the dialog is cleaned
        // up here.
        if (getActivity() == null) {
            return;
        }

        final String message;
        // A 401 status in the response head is treated as a wrong current password and shown on
        // that field. Any other failure shows a long toast with the server's fault text, or a
        // generic failure string when there is none.
        if (response != null && response.head != null && "401".equals(response.head.status)) {
        	message = getActivity().getString(R.string.edit_password_current_password_invalid);
        	setError(mOld, message);
        } else {
        	if (response == null || response.head == null || response.head.fault == null) {
        		message = getActivity().getString(R.string.edit_password_save_fail);
        	} else {
        		message = response.head.fault; // use api message if possible
        	}
    		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
	}
	
	
    private class EditPasswordObserver extends OpmlResponseObserver
    {
		@Override
		public void onOpmlResponseSuccess(final OpmlResponseObject response)
		{
			EditPasswordFragment.this.handleSuccess();
		}

		@Override
		public void onResponseError(final ErrorInfo error)
		{
			// Transport errors have no OPML body, so passing null makes handleError show the
			// generic failure message.
			EditPasswordFragment.this.handleError(null);
		}

		@Override
		public void onOpmlResponseError(final OpmlResponseObject response)
		{
			EditPasswordFragment.this.handleError(response);
		}
    }
	
    @Override
	public void onResume() {
		super.onResume();
	}
}
