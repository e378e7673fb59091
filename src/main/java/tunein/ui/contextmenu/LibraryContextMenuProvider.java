/*
 * Offers Play, Tag and Delete on list rows that hold a recording, and carries out the chosen
 * command. initContextMenu and handleContextItemSelection both find the row's OpmlItem through
 * ContextMenuHelper, and each acts only when that item has a recording. Menu item ids are
 * ContextMenuCommand ordinals, so the handler maps an id back through values(). Play goes to the
 * ContextMenuCallback. Tag opens a dialog that reports back to the RecordingFragment. Delete
 * removes the tag record and then the recording itself.
 */
package tunein.ui.contextmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import audio.library.RecordingLibrary;

import tunein.library.R;
import tunein.library.opml.OpmlItem;
import tunein.library.opml.OpmlItemRecording;
import tunein.recordings.RecordingTag;
import tunein.recordings.RecordingTagHelper;
import tunein.ui.actvities.fragments.RecordingFragment;

/**
 * Context menu for the rows of the recordings library: play, tag or delete a recording.
 */
public class LibraryContextMenuProvider implements IContextMenuProvider {
    /**
     * Used for menu strings, the tag dialog and the tag and delete helpers.
     */
    protected final Context ctx;
    private final RecordingFragment mFragment;
    private final ContextMenuCallback mCallback;

    public LibraryContextMenuProvider(Context context, RecordingFragment fragment, ContextMenuCallback callback) {
        ctx = context;
        mFragment = fragment;
        mCallback = callback;
    }

    public boolean initContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        OpmlItem row = ContextMenuHelper.getOpmlItem(view, menuInfo);
        // Rows without a recording get no menu, and false tells the caller nothing was added.
        if (row == null || row.getRecording() == null) {
            return false;
        }
        menu.setHeaderTitle(row.getName());
        // Each id is a command ordinal, and the order argument keeps Play, Tag, Delete from top to
        // bottom.
        menu.add(Menu.NONE, ContextMenuCommand.Play.ordinal(), 0, ctx.getString(R.string.menu_play));
        menu.add(Menu.NONE, ContextMenuCommand.Tag.ordinal(), 1, ctx.getString(R.string.menu_tag));
        menu.add(Menu.NONE, ContextMenuCommand.Delete.ordinal(), 2, ctx.getString(R.string.menu_delete));
        return true;
    }

    public boolean handleContextItemSelection(MenuItem item) {
        OpmlItem opmlItem = ContextMenuHelper.extractContextOpmlItem(item);
        // The id bound keeps values()[id] in range: with four commands, an id of 4 or more is
        // rejected here instead of throwing.
        if (opmlItem == null || opmlItem.getRecording() == null || item.getItemId() >= ContextMenuCommand.values().length) {
            return false;
        }
        final OpmlItemRecording recording = opmlItem.getRecording();
        switch (ContextMenuCommand.values()[item.getItemId()]) {
            case Play:
                // The recording item itself is passed on, not the list row that wraps it.
                mCallback.onBrowseContextItem(recording);
                return true;
            case Tag:
                showTagDialog(recording);
                return true;
            case Delete:
                // The tag helper's record for the recording is removed first, keyed by the same
                // recording id.
                RecordingTagHelper.delete(ctx, recording.getRecordingId());
                // The library's update broadcast makes the fragment reload its list.
                RecordingLibrary.getRecordingLibrary().deleteRecording(recording.getRecordingId());
                return true;
            // ChooseStream is never added by this menu, so it and any other unmatched command end
            // here.
            default:
                return false;
        }
    }

    /**
     * Asks for the tag name, prefilled with the current one; a saved name files the recording
     * under that tag.
     */
    private void showTagDialog(final OpmlItemRecording recording) {
        // Prefill falls back to the recording's name when it has no tag yet.
        final EditText input = new EditText(ctx);
        RecordingTag tag = recording.getRecordingTag();
        input.setText(tag == null ? recording.getName() : tag.getTag());
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.recording_tag_title)
                .setView(input)
                .setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed but may be empty; the fragment is told only after
                        // the update has been made.
                        RecordingTagHelper.updateTag(ctx, recording.getRecordingId(), input.getText().toString().trim());
                        mFragment.onTagEdited();
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }
}
