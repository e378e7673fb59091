/*
 * Lists recently played items from a content-provider cursor and lets the user play or delete
 * them. A CursorLoader queries the recents URI. Its id is kept across saved state. Each finished
 * load wraps the cursor in a new RecentsAdapter, and a reset detaches it. A tap reads the row's
 * model as a URL and starts playback. A long press opens a two-item menu that either deletes one
 * row at once or, after a confirmation dialog, deletes all of them.
 */
package tunein.fragments.browse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tunein.adapters.browse.RecentsAdapter;
import tunein.analytics.AnalyticsSettings;
import tunein.base.views.ContextMenuItem;
import tunein.base.views.OnDialogDismissed;
import tunein.helpers.PlaybackHelper;
import tunein.library.R;
import tunein.library.repository.RepositoryProvider;
import tunein.recents.RecentsController;
import tunein.ui.helpers.UIUtils;

import utility.ViewHolder;

public class RecentsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemLongClickListener {
    /**
     * Random id in 0..999: for example, Math.random() giving 0.4567 yields floor(456.7) = 456.
     * onCreate replaces it with the saved value, so a recreated fragment asks the LoaderManager
     * for the same loader rather than a new one.
     */
    private int mLoaderId = (int) Math.floor(Math.random() * 1000);
    private RecentsAdapter mAdapter;

    /**
     * Unlike deleteOne, nothing is removed until the user confirms; the cancel button has no
     * listener and only closes the dialog.
     */
    private void deleteAll() {
        final Context context = this.getActivity();
        (new AlertDialog.Builder(context))
                .setTitle(context.getString(R.string.recent_delete_all))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        (new RecentsController(context)).removeAllRecents();
                    }
                })
                .show();
    }

    /**
     * Removes the row with this id without asking; the id is the one the list passed to
     * onItemLongClick.
     */
    private void deleteOne(long id) {
        RecentsController deleteRecentHelper = new RecentsController(this.getActivity());
        deleteRecentHelper.removeRecent(id);
    }

    /**
     * Builds the long-press menu in a fixed order, delete-one then delete-all; each item's
     * Runnable calls back into this fragment when chosen.
     */
    private void showDeleteDialog(Context context, String title, final long id) {
        List<ContextMenuItem> menuOptions = new ArrayList(2);
        menuOptions.add(new ContextMenuItem(context.getString(R.string.menu_delete), new Runnable() {
            public void run() {
                RecentsFragment.this.deleteOne(id);
            }
        }));
        menuOptions.add(new ContextMenuItem(context.getString(R.string.menu_delete_all), new Runnable() {
            public void run() {
                RecentsFragment.this.deleteAll();
            }
        }));
        UIUtils.getListDialog(this.getActivity(), title, menuOptions, new OnDialogDismissed() {
            public void onDismiss() {
                // The list dialog has closed itself; nothing more to do.
            }
        }).show();
    }

    public RecentsFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("loader_id")) {
            this.mLoaderId = savedInstanceState.getInt("loader_id");
        }

        // Must run after the saved id is read: with the same id, the LoaderManager hands back the
        // existing loader and its cursor instead of querying again.
        this.getLoaderManager().initLoader(this.mLoaderId, null, this);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order is passed, so the provider decides the columns
        // and row order.
        Uri uri = RepositoryProvider.createUriRecents(this.getContext());
        return new CursorLoader(this.getActivity(), uri, null, null, null, null);
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a ViewHolder return false, leaving the long press unhandled.
        ViewHolder holder = ViewHolder.from(view);
        if (holder == null) {
            return false;
        } else {
            String titleStr = null;
            // The title cell's text becomes the menu title; if the cell is missing or its text is
            // empty, the delete label is used instead.
            TextView timestamp = holder.getTextView(R.id.row_square_cell_title);
            if (timestamp != null) {
                titleStr = timestamp.getText().toString();
            }

            if (TextUtils.isEmpty(titleStr)) {
                titleStr = this.getString(R.string.menu_delete);
            }

            this.showDeleteDialog(view.getContext(), titleStr, id);
            // Returning true consumes the long press, so the list doesn't also treat it as a
            // click.
            return true;
        }
    }

    public void onListItemClick(ListView l, View view, int position, long id) {
        ViewHolder holder = ViewHolder.from(view);
        if (holder != null) {
            // The row's model is cast to a String URL; an empty or null URL starts no playback.
            String url = (String) holder.getModel();
            if (!TextUtils.isEmpty(url)) {
                PlaybackHelper.playItem(this.getActivity(), url, AnalyticsSettings.getItemTokenRecents(), true);
            }

        }
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Set on every finished load, each time replacing the listener with this same fragment.
        this.getListView().setOnItemLongClickListener(this);
        // Results from any other loader id are ignored; a matching load builds a fresh adapter
        // around the new cursor.
        if (loader.getId() == this.mLoaderId) {
            this.mAdapter = new RecentsAdapter(loader.getContext(), data, 0);
            this.setListAdapter(this.mAdapter);
        }

    }

    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == this.mLoaderId && this.mAdapter != null) {
            // Detaches the cursor the loader is resetting, so the adapter stops reading it;
            // nothing happens before the first load has created an adapter.
            this.mAdapter.swapCursor(null);
        }

    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate reads back.
        outState.putInt("loader_id", this.mLoaderId);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ListFragment shows this text while the list has no rows.
        this.setEmptyText(this.getString(R.string.guide_empty_recents));
    }
}
