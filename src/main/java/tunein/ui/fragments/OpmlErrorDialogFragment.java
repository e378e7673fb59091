/*
 * Keeps a title, a message and a cancelable flag in the fragment's arguments and builds an
 * AlertDialog from them when the dialog is created. setParameters must be called before show for
 * the dialog to carry text. Without arguments an empty Bundle is used, which leaves no title or
 * message and a cancelable dialog. show runs the prepareForPrompt hook before the usual
 * DialogFragment show. The OK button logs the tag a subclass may supply, then dismisses the
 * dialog.
 */
package tunein.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;

/**
 * A dialog that tells the user an item could not be opened or played, with an OK button.
 */
public class OpmlErrorDialogFragment extends DialogFragment {
    private static final String LOG_TAG = LogHelper.getTag(OpmlErrorDialogFragment.class);

    /**
     * Tag for callers to pass to show, so this dialog can be found in the fragment manager.
     */
    public static final String DIALOG_FRAGMENT_TAG = "opml_error_dialog";

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CANCELABLE = "cancelable";

    public static String couldNotPlay() {
        return TuneIn.get().getString(R.string.opml_error_could_not_play);
    }

    public static String cannotPlayContentBody(String guideId) {
        return TuneIn.get().getString(R.string.opml_error_cannot_play_content);
    }

    /**
     * Replaces any earlier arguments; the framework keeps arguments across re-creation, which
     * plain fields would not survive.
     */
    public void setParameters(String title, String message, boolean cancelable) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        setArguments(args);
    }

    /**
     * The analytics tag of the OK button, or null.
     */
    protected String getPositiveAnalyticsTag() {
        return null;
    }

    /**
     * Called before the dialog is shown, to tidy the fragment manager.
     */
    protected void prepareForPrompt(FragmentManager fragmentManager) {
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The hook runs before this dialog is added to the manager.
        prepareForPrompt(manager);
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Cancelable defaults to true when no flag was stored.
        setCancelable(args.getBoolean(ARG_CANCELABLE, true));
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logs null unless a subclass overrides getPositiveAnalyticsTag.
                        LogHelper.d(LOG_TAG, "OK: %s", getPositiveAnalyticsTag());
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
