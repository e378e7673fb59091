/*
 * Builds ListDialog's list with ThemedAlertDialog. The item names become the rows, and a tap
 * closes the dialog and then runs the matching item. Any dismissal, whether by tap, cancel or
 * code, is passed on to ListDialog's onDismiss.
 */
package tunein.base.views;

import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * A ListDialog drawn with the app's own dialog look (ThemedAlertDialog).
 */
public class ThemedListDialog extends ListDialog {

    public ThemedListDialog(Context context, String title, List<ContextMenuItem> items, OnDialogDismissed dismiss) {
        super(context, title, items, dismiss);
    }

    @Override
    protected void initialize() {
        final ThemedAlertDialog dialog = new ThemedAlertDialog(mContext);
        dialog.setTitle(mTitle);
        dialog.setItems(mNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The dialog closes before the item runs. which is the tapped row's index, so
                // mNames and mItems must list the items in the same order.
                dialog.dismiss();
                mItems.get(which).run();
            }
        });
        dialog.setCancelable(true);
        dialog.setOnDismissDialog(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ThemedListDialog.this.onDismiss();
            }
        });
        mDialog = dialog.getAlertDialog();
    }
}
