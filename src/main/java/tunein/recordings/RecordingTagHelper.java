/*
 * Static helpers that read and write recording tags through the content resolver. A single
 * recording is addressed by appending its id to RecordingTag's content URI, and the whole table by
 * the bare URI. insertOrUpdate first queries whether the recording has a row, then updates that
 * row or inserts a new one; updateTag loads the current row and then calls insertOrUpdate. The
 * read helpers return null instead of an empty collection when there is no context or no data.
 */
package tunein.recordings;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordingTagHelper {
    public RecordingTagHelper() {
    }

    /**
     * Returns without touching the provider when the context is null or the recording id is null
     * or empty.
     */
    public static void delete(Context context, String recordingId) {
        if ((context == null) || (TextUtils.isEmpty(recordingId))) {
            return;
        }
        context.getContentResolver().delete(RecordingTag.buildContentUri(recordingId), null, null);
    }

    public static void deleteAll(Context context) {
        if (context == null) {
            return;
        }
        context.getContentResolver().delete(RecordingTag.buildContentUri(), null, null);
    }

    /**
     * Keys the map by recording id, so if several rows share an id the last one read wins. The
     * result is null when the context is null or the query returns no rows.
     */
    public static HashMap<String, RecordingTag> getMap(Context context) {
        HashMap<String, RecordingTag> map = null;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(RecordingTag.buildContentUri(), null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    map = new HashMap<>();
                    do {
                        // fromCursor reads the current row because the loop has already positioned
                        // the cursor.
                        RecordingTag tag = RecordingTag.fromCursor(cursor);
                        map.put(tag.getRecordingId(), tag);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return map;
    }

    public static List<String> getTagNames(Context context) {
        if (context == null) {
            return null;
        }
        List<String> tagNames = null;
        // Queries the distinct URI with only the tag column in the projection.
        Cursor cursor = context.getContentResolver().query(RecordingTag.buildContentUriDistinct(), new String[]{"tag"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                tagNames = new ArrayList<>();
                do {
                    tagNames.add(cursor.getString(cursor.getColumnIndexOrThrow("tag")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return tagNames;
    }

    public static String[] getTagNamesArray(Context context) {
        List<String> tagNames = getTagNames(context);
        // A null list and an empty list both become null, so callers need only one check.
        if ((tagNames == null) || (tagNames.size() == 0)) {
            return null;
        }
        return tagNames.toArray(new String[tagNames.size()]);
    }

    public static void insertOrUpdate(Context context, RecordingTag tag) {
        if ((context == null) || (tag == null)) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        String recordingId = tag.getRecordingId();
        // A null or empty id makes recordingExists return false, so such tags are always inserted.
        if (recordingExists(context, recordingId)) {
            contentResolver.update(RecordingTag.buildContentUri(recordingId), tag.getContentValues(), null, null);
            return;
        }
        contentResolver.insert(RecordingTag.buildContentUri(), tag.getContentValues());
    }

    private static boolean recordingExists(Context context, String recordingId) {
        boolean exists = false;
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(recordingId)) {
            return false;
        }
        // Any row at all counts as existing; the cursor is closed either way.
        Cursor cursor = context.getContentResolver().query(RecordingTag.buildContentUri(recordingId), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                exists = true;
            }
            cursor.close();
        }
        return exists;
    }

    public static void updateTag(Context context, String recordingId, String tagName) {
        if ((context == null) || (TextUtils.isEmpty(recordingId)) || (TextUtils.isEmpty(tagName))) {
            return;
        }
        RecordingTag tag = null;
        // Nothing changes when no row exists for the id, because tag stays null.
        Cursor cursor = context.getContentResolver().query(RecordingTag.buildContentUri(recordingId), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                tag = RecordingTag.fromCursor(cursor);
            }
            cursor.close();
        }
        if (tag != null) {
            // setTag refreshes the hash before the row is written back through insertOrUpdate,
            // which queries again and takes the update path.
            tag.setTag(tagName);
            insertOrUpdate(context, tag);
        }
    }
}
