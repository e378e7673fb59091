/*
 * Reads and writes offline program and topic rows through the app's content provider, turning
 * cursors into OfflineProgram and OfflineTopic objects and turning those objects back into
 * ContentValues. Private query helpers open a cursor, map one row or all rows, close the cursor in
 * finally, and log and swallow any exception, so callers get null both for "no rows" and for
 * "query failed". The public getters only build a URI, a selection and a sort order for those
 * helpers. putProgram and putTopic read the existing row first and then insert, update or skip.
 * The remove methods delete by URI and return the provider's deleted-row count.
 */
package tunein.offline;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tunein.library.common.TuneIn;
import tunein.log.LogHelper;

public class OfflineMetadataStore {
    private static final String LOG_TAG = OfflineMetadataStore.class.getSimpleName();

    private static OfflineMetadataStore sInstance;

    private OfflineMetadataStore() {
    }

    /**
     * Creates the instance lazily on the first call. The class has no instance fields, so every
     * caller shares a store that holds no state.
     */
    public static OfflineMetadataStore getInstance() {
        if (sInstance == null) {
            sInstance = new OfflineMetadataStore();
        }

        return sInstance;
    }

    /**
     * Uses the app-wide resolver from TuneIn.get() rather than a caller's Context. The result is
     * null rather than an empty list when the cursor is null, has no rows, or the query throws.
     */
    private List<OfflineProgram> getPrograms(boolean ignoreProgramsWithoutTopics) {
        Cursor cursor = null;
        List<OfflineProgram> programs = null;

        ContentResolver resolver = TuneIn.get().getContentResolver();

        try {
            String selection = null;
            if (ignoreProgramsWithoutTopics) {
                // Produces the selection "programs.topic_count>0", which drops programs whose
                // topic count is zero. A false flag leaves the selection null, so every row is
                // returned.
                selection = String.format("%s.%s>0", "programs", "topic_count");
            }

            cursor = resolver.query(OfflineContentProvider.buildContentUriPrograms(), null, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                programs = new ArrayList<>();

                while (cursor.moveToNext()) {
                    programs.add(OfflineProgram.fromCursor(cursor));
                }
            }
        } catch (Exception e) {
            // An exception thrown partway through the loop returns the list built so far, which
            // can hold only some of the rows.
            LogHelper.e(LOG_TAG, "getPrograms() failed with message: " + e.getMessage());
        } finally {
            // Runs on success, on an empty result and after an exception, so the cursor is never
            // left open.
            if (cursor != null) {
                cursor.close();
            }
        }

        return programs;
    }

    /**
     * Maps only the first row of the result and ignores any further matches. It returns null when
     * nothing matches or the query fails.
     */
    @Nullable
    private OfflineTopic getTopic(@NonNull Context context,
                                  @NonNull Uri contentUri,
                                  String selection, String[] selectionArgs) {

        Cursor cursor = null;
        OfflineTopic topic = null;

        ContentResolver resolver = context.getContentResolver();

        try {
            cursor = resolver.query(contentUri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                // A fresh cursor sits before the first row, so it must be moved onto that row
                // before OfflineTopic.fromCursor reads it.
                cursor.moveToFirst();
                topic = OfflineTopic.fromCursor(cursor);
            }
        } catch (Exception e) {
            LogHelper.e(LOG_TAG, "getTopic() failed with message: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return topic;
    }

    /**
     * Passes the sort order straight to the provider. As in getPrograms, the result is null when
     * nothing matches, and a partial list is returned if mapping fails midway through.
     */
    @Nullable
    private List<OfflineTopic> getTopics(@NonNull Context context,
                                         @NonNull Uri contentUri,
                                         String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        List<OfflineTopic> topics = null;

        ContentResolver resolver = context.getContentResolver();

        try {
            cursor = resolver.query(contentUri, null, selection, selectionArgs, sortOrder);

            if (cursor != null && cursor.getCount() > 0) {
                topics = new ArrayList<>();

                while (cursor.moveToNext()) {
                    topics.add(OfflineTopic.fromCursor(cursor));
                }
            }
        } catch (Exception e) {
            LogHelper.e(LOG_TAG, "getTopics() failed with message: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return topics;
    }

    /**
     * Returns the program's topics whose download_status is 8 and whose is_manual_download_key is
     * not 1, with the highest sort_key first.
     */
    @Nullable
    public List<OfflineTopic> getAutoDownloadedTopicsForProgram(@NonNull Context context,
                                                                @NonNull String programId) {
        Uri contentUri = OfflineContentProvider.buildContentUriTopicsForProgram(programId);
        String selection = String.format("%s.%s=? AND %s.%s!=?",
                "topics", "download_status",
                "topics", "is_manual_download_key");
        String sortOrder = String.format("%s.%s DESC", "topics", "sort_key");
        // The arguments bind in placeholder order: "8" goes to download_status and "1" goes to
        // is_manual_download_key. Both are bound as strings.
        String[] selectionArgs = new String[]{String.valueOf(8), String.valueOf(1)};

        return getTopics(context, contentUri, selection, selectionArgs, sortOrder);
    }

    /**
     * Uses the same download_status = 8 filter as the auto-download query, but without the manual
     * flag. sortByColumnName is written into the ORDER BY text unbound, so it must name a topics
     * column. Null leaves the provider's default order in place.
     */
    @Nullable
    public List<OfflineTopic> getDownloadedTopicsForProgram(@NonNull Context context,
                                                            @NonNull String programId,
                                                            @Nullable String sortByColumnName) {
        Uri contentUri = OfflineContentProvider.buildContentUriTopicsForProgram(programId);
        String selection = String.format("%s.%s=?", "topics", "download_status");

        String sortOrder = null;
        if (sortByColumnName != null) {
            sortOrder = String.format("%s.%s DESC", "topics", sortByColumnName);
        }

        String[] selectionArgs = new String[]{String.valueOf(8)};

        return getTopics(context, contentUri, selection, selectionArgs, sortOrder);
    }

    /**
     * Rejects a null or empty id before any query. It returns null when no row exists or when the
     * query throws.
     */
    public OfflineProgram getProgram(@NonNull Context context,
                                     @NonNull String programId) {
        Cursor cursor = null;
        OfflineProgram program = null;

        if (TextUtils.isEmpty(programId)) {
            throw new IllegalArgumentException("programId");
        }

        ContentResolver resolver = context.getContentResolver();

        try {
            Uri contentUri = OfflineContentProvider.buildContentUriProgram(programId);

            cursor = resolver.query(contentUri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                program = OfflineProgram.fromCursor(cursor);
            }
        } catch (Exception e) {
            LogHelper.e(LOG_TAG, "getProgram() failed with message: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return program;
    }

    /**
     * Passes true, so a program whose topic_count is 0 is left out. The query goes through the
     * app-wide resolver rather than a caller's Context.
     */
    public List<OfflineProgram> getProgramsWithDownloadedTopics() {
        return getPrograms(true);
    }

    /**
     * Rejects a null or empty id, then looks up the single row at that topic's URI.
     */
    @Nullable
    public OfflineTopic getTopic(@NonNull Context context,
                                 @NonNull String topicId) {
        if (TextUtils.isEmpty(topicId)) {
            throw new IllegalArgumentException("topicId");
        }

        Uri contentUri = OfflineContentProvider.buildContentUriTopic(topicId);
        return getTopic(context, contentUri, null, null);
    }

    /**
     * Rejects zero and negative ids. It filters the all-topics URI by download_id, and if several
     * rows share the id, only the first is returned.
     */
    public OfflineTopic getTopicByDownloadId(@NonNull Context context,
                                             long downloadId) {
        if (downloadId <= 0) {
            throw new IllegalArgumentException("downloadId");
        }

        Uri contentUri = OfflineContentProvider.buildContentUriTopics();

        String selection = String.format("%s.%s=?", "topics", "download_id");
        String[] selectionArgs = new String[]{String.valueOf(downloadId)};

        return getTopic(context, contentUri, selection, selectionArgs);
    }

    /**
     * Applies no filter and no sort, so all of the program's topics come back in the provider's
     * default order.
     */
    @Nullable
    public List<OfflineTopic> getTopicsForProgram(@NonNull Context context,
                                                  @NonNull String programId) {
        if (TextUtils.isEmpty(programId)) {
            throw new IllegalArgumentException("programId");
        }

        Uri contentUri = OfflineContentProvider.buildContentUriTopicsForProgram(programId);
        return getTopics(context, contentUri, null, null, null);
    }

    /**
     * Returns the insert URI for a new program, or the program's row URI when the update touched
     * at least one row. It returns null when the stored row already equals the program or when the
     * update changed nothing.
     */
    public Uri putProgram(@NonNull Context context,
                          @NonNull OfflineProgram program) {
        String programId = program.getProgramId();
        if (TextUtils.isEmpty(programId)) {
            throw new IllegalArgumentException("program.programId");
        }

        Uri rowUri;

        ContentResolver resolver = context.getContentResolver();
        // getProgram also returns null after a failed query, so a lookup error sends this method
        // down the insert path.
        OfflineProgram oldProgram = getProgram(context, programId);
        if (oldProgram == null) {
            // Insert a new program
            rowUri = resolver.insert(OfflineContentProvider.buildContentUriPrograms(), program.getContentValues());
        } else {
            // Update existing program if new program details differ from existing program details
            if (oldProgram.equals(program)) {
                // Equality covers every field, including both counts and the attributes, so any
                // difference at all triggers an update. Null tells the caller that nothing was
                // written.
                rowUri = null;
            } else {
                // Record program update
                rowUri = OfflineContentProvider.buildContentUriProgram(programId);

                // A count of zero means no row matched the URI, and the method reports that as
                // null instead of returning a URI that was not written.
                if (resolver.update(rowUri, program.getContentValues(), null, null) <= 0) {
                    rowUri = null;
                }
            }
        }

        return rowUri;
    }

    /**
     * Uses the same read-then-insert, update or skip logic as putProgram, with OfflineTopic.equals
     * deciding whether a write is needed.
     */
    public Uri putTopic(@NonNull Context context,
                        @NonNull OfflineTopic topic) {
        String topicId = topic.getTopicId();
        if (TextUtils.isEmpty(topicId)) {
            throw new IllegalArgumentException("topic.topicId");
        }

        Uri rowUri;
        ContentResolver resolver = context.getContentResolver();

        // A failed lookup also yields null here, which leads to an insert.
        OfflineTopic oldTopic = getTopic(context, topicId);
        if (oldTopic == null) {
            // Insert a new topic
            rowUri = resolver.insert(OfflineContentProvider.buildContentUriTopics(), topic.getContentValues());
        } else {
            // Update existing topic if new topic details differ from existing topic details
            if (oldTopic.equals(topic)) {
                rowUri = null;
            } else {
                // Record topic update
                rowUri = OfflineContentProvider.buildContentUriTopic(topicId);

                if (resolver.update(rowUri, topic.getContentValues(), null, null) <= 0) {
                    rowUri = null;
                }
            }
        }

        return rowUri;
    }

    /**
     * A null selection deletes every row at the programs URI. The return value is the number of
     * rows the provider removed.
     */
    public int removeAllPrograms(@NonNull Context context) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.delete(OfflineContentProvider.buildContentUriPrograms(), null, null);
    }

    /**
     * Deletes every row at the topics URI and returns the count.
     */
    public int removeAllTopics(@NonNull Context context) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.delete(OfflineContentProvider.buildContentUriTopics(), null, null);
    }

    /**
     * Rejects a null or empty id. It returns 0 when no row exists for the id.
     */
    public int removeProgram(@NonNull Context context,
                             @NonNull String programId) {
        if (TextUtils.isEmpty(programId)) {
            throw new IllegalArgumentException("programId");
        }

        ContentResolver resolver = context.getContentResolver();
        Uri contentUri = OfflineContentProvider.buildContentUriProgram(programId);

        return resolver.delete(contentUri, null, null);
    }

    /**
     * Rejects a null or empty id. It returns the provider's count of deleted rows, which is 0 if
     * the topic is absent.
     */
    public int removeTopic(@NonNull Context context,
                           @NonNull String topicId) {
        if (TextUtils.isEmpty(topicId)) {
            throw new IllegalArgumentException("topicId");
        }

        ContentResolver resolver = context.getContentResolver();
        Uri contentUri = OfflineContentProvider.buildContentUriTopic(topicId);

        return resolver.delete(contentUri, null, null);
    }
}
