/*
 * Shows a dialog where the user types a custom stream URL, checks it against Patterns.WEB_URL and
 * reports the result to an IObserver. CustomUrlListener is an observer that plays the URL and
 * follows it. Each buildAndshowDialog builds a fresh dialog and keeps it in mCustomUrlDialog,
 * which the click, save, restore and dismiss paths all read, so showDialog needs a prior build.
 * onSaveInstanceState stores visibility and typed text and dismisses the dialog;
 * onRestoreInstanceState rebuilds it from those two keys.
 */
package tunein.ui.actvities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import tunein.base.views.ThemedAlertDialog;
import tunein.follow.CustomUrlController;
import tunein.helpers.ProfilePlaybackHelper;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.model.viewmodels.IViewModelClickListener;

import utility.Utils;

public class AddCustomUrlController {

	public interface IObserver {
		void onCustomUrlAdded(String url);
		void onInvalidCustomUrl(String url);
	}

	/**
	 * Null before the first build and after dismissDialog.
	 */
	private ThemedAlertDialog mCustomUrlDialog = null;

	private void buildDialog(Context context, final IObserver observer) {
		if (context == null) {
			throw new IllegalArgumentException("context");
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup alertLayout = (ViewGroup)inflater.inflate(R.layout.add_custom_url_alert, null);

		final EditText customUrl = (EditText)alertLayout.findViewById(R.id.add_custom_url_id);
		customUrl.setHint(context.getString(R.string.add_custom_url_desc));

		ThemedAlertDialog dlg = new ThemedAlertDialog(context);
		dlg.setTitle(context.getString(R.string.add_custom_url_title));
		dlg.setView(alertLayout);

		dlg.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_save), new AddCustomUrlAlertOnClickListener(this, observer));
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.showKeyboard(customUrl, false);
				dialog.dismiss();
			}
		});

		mCustomUrlDialog = dlg;
		// Asks the soft keyboard to stay visible while the dialog window is up, since the edit
		// field is its only input.
		mCustomUrlDialog.getAlertDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	private void onDialogClicked(DialogInterface dialog, IObserver observer) {
		EditText customUrl = (EditText)mCustomUrlDialog.getAlertDialog().findViewById(R.id.add_custom_url_id);
		String text = customUrl.getText().toString().trim();

		if (observer != null) {
			if (!TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text).matches()) {
				observer.onCustomUrlAdded(text);
			}
			else {
				observer.onInvalidCustomUrl(text);
			}
		}
		Utils.showKeyboard(customUrl, false);
		dialog.dismiss();
	}

	public void buildAndshowDialog(Context context, IObserver observer) {
		if (context == null) {
			throw new IllegalArgumentException("context");
		}

		buildDialog(context, observer);
		showDialog();
	}

	public void dismissDialog() {
		if (null != mCustomUrlDialog) {
			mCustomUrlDialog.dismiss();
			mCustomUrlDialog = null;
		}
	}

	/**
	 * Returns true only when the saved state marked the dialog visible. The dialog is rebuilt and
	 * shown before the saved text is put back, with the cursor placed at its end.
	 */
	public boolean onRestoreInstanceState(Bundle savedInstanceState, Context context, AddCustomUrlController.IObserver observer) {
		if (null != savedInstanceState && savedInstanceState.getBoolean("customUrlDialogIsVisible")) {
			buildAndshowDialog(context, observer);

			String customUrl = savedInstanceState.getString("customUrlDialogText");
			if (null != customUrl && null != mCustomUrlDialog) {
				final EditText text = (EditText)mCustomUrlDialog.getAlertDialog().findViewById(R.id.add_custom_url_id);
				text.setText(customUrl);
				text.setSelection(customUrl.length());
			}

			return true;
		}
		return false;
	}

	public boolean onSaveInstanceState(Bundle outState) {
		if (null != outState) {
			// A built but hidden dialog saves false for visibility, yet still saves its text and
			// is dismissed, so true is returned whenever a dialog existed.
			boolean visible = (mCustomUrlDialog != null) && (mCustomUrlDialog.isShowing());
			outState.putBoolean("customUrlDialogIsVisible", visible);

			if (null != mCustomUrlDialog) {
				EditText customUrl = (EditText)mCustomUrlDialog.getAlertDialog().findViewById(R.id.add_custom_url_id);
				outState.putString("customUrlDialogText", customUrl.getText().toString());
				dismissDialog();
				return true;
			}
		}
		return false;
	}

	public void showDialog() {
		mCustomUrlDialog.show();

		final Button saveBtn = mCustomUrlDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// initial state
		saveBtn.setEnabled(false);
		// type enforcement
		final EditText text = (EditText)mCustomUrlDialog.getAlertDialog().findViewById(R.id.add_custom_url_id);
		// Save starts disabled and is re-evaluated after every edit. Text put back by
		// onRestoreInstanceState through setText therefore enables Save when valid.
		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher trims the text before matching, as a click does.
				saveBtn.setEnabled(Patterns.WEB_URL.matcher(s.toString().trim()).matches());
			}
		});
	}

	/**
	 * Forwards the Save click to the controller with the observer captured when the dialog was
	 * built.
	 */
	private static class AddCustomUrlAlertOnClickListener implements DialogInterface.OnClickListener {
		private AddCustomUrlController mController = null;
		private IObserver mObserver = null;
		public AddCustomUrlAlertOnClickListener(AddCustomUrlController controller, IObserver observer) {
			mController = controller;
			mObserver = observer;
		}
		public void onClick(DialogInterface dialog, int which) {
			mController.onDialogClicked(dialog, mObserver);
		}
	}

	public static class CustomUrlListener implements IObserver {
		IViewModelClickListener mClickListener;
		
		public CustomUrlListener() {
			this(null);
		}
		
		public CustomUrlListener(IViewModelClickListener listener) {
			super();
			mClickListener = listener;
		}

		@Override
		public void onCustomUrlAdded(String url) {
			// Plays through whatever activity is current in the app, passing the URL for both
			// arguments, then follows the URL.
			Activity activity = TuneIn.get().getCurrentActivity();
			ProfilePlaybackHelper.playCustomUrlOutsideActivity(activity, mClickListener, url, url);
			new CustomUrlController().follow(url);
		}

		@Override
		public void onInvalidCustomUrl(String url) {
			
		}
	};
}
