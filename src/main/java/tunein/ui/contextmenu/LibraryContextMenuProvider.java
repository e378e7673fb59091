package tunein.ui.contextmenu;

import android.content.Context;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;

import tunein.ui.actvities.fragments.RecordingFragment;

/**
 * Context menu for the rows of the recordings library: play, tag or delete a recording.
 */
public class LibraryContextMenuProvider implements IContextMenuProvider {
    protected final Context ctx;
    private final RecordingFragment mFragment;
    private final ContextMenuCallback mCallback;

    public LibraryContextMenuProvider(Context context, RecordingFragment fragment, ContextMenuCallback callback) {
        ctx = context;
        mFragment = fragment;
        mCallback = callback;
    }

    public boolean initContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean handleContextItemSelection(MenuItem item) {
        throw new UnsupportedOperationException("not written yet");
    }
}
