/*
 * Shows a titled, cancelable list dialog built from ContextMenuItems. The item labels become the
 * rows, a tapped row runs that item's action, and any dismissal is forwarded to the optional
 * OnDialogDismissed callback. The dialog is created once in the constructor, so show() and
 * dismiss() act on that single instance.
 */
package tunein.base.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

public class ListDialog
{
    protected final Context mContext;
    protected final List<ContextMenuItem> mItems;
    protected final CharSequence[] mNames;
    private final OnDialogDismissed mOnDialogDismissed;
    protected final String mTitle;
    protected Dialog mDialog;
    
    public ListDialog(Context context, String title, List<ContextMenuItem> items, OnDialogDismissed dismiss)
    {
        // A null or empty list is rejected here, before any dialog is built.
        if (items == null || items.size() < 1)
        {
            throw new IllegalArgumentException("No items specified");
        }
        mOnDialogDismissed = dismiss;
        mContext = context;
        mTitle = title;
        mItems = items;
        // Labels are copied in list order, so the clicked row index equals the item's index in
        // mItems.
        mNames = new CharSequence[mItems.size()];
        for (int i = 0; i < mItems.size(); i++)
        {
            mNames[i] = mItems.get(i).getText();
        }
        // Runs during construction, so a subclass override runs before the subclass's own fields
        // are assigned.
        initialize();
    }

    protected void initialize()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);     
        builder.setItems(mNames, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mItems.get(which).run();
            }
        });
        
        mDialog = builder.create();
        mDialog.setTitle(mTitle);
        mDialog.setCancelable(true);
        
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                ListDialog.this.onDismiss();
            }
        });
    }
    
    protected final void onDismiss()
    {
        if (mOnDialogDismissed != null)
        {
            mOnDialogDismissed.onDismiss();
        }
    }
    
    public void show()
    {
        mDialog.show();
    }

    public void dismiss()
    {
        mDialog.dismiss();
    }
}
