/*
 * Gathers recordings from a legacy Library, from a Player opened on the app cache directory and,
 * when the legacy library reports itself available, from a Player opened on the SD card path, and
 * merges them into one sorted list of Recording objects. One lazily built instance is shared, and
 * most reads and changes of its state run under the static LOCK. getRecordings rebuilds the list
 * only when mRefreshRecordingList is set. Deletes, library events, storage refreshes and the
 * RECORDING_ADDED broadcast set that flag and broadcast "updateLibrary" instead of rebuilding at
 * once. readRecordingInfo resolves one id to a uap Recording, picking the store by whether the id
 * contains a dash.
 */
package audio.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import audio.codec.LibDec;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tunein.library.R;
import tunein.library.common.DeviceManager;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.media.uap.Metadata;
import tunein.media.uap.Player;

public final class RecordingLibrary implements LibraryEventListener {
    private static final String LOG_TAG = LogHelper.getTag(RecordingLibrary.class);
    /**
     * Static monitor shared by the singleton factory and the instance methods; Java monitors are
     * reentrant, so nested calls such as deleteRecordings into refreshRecordingList can take it
     * again without blocking.
     */
    private static final Object LOCK = new Object();
    private static RecordingLibrary sRecordingLibrary;

    private final Library mLegacyLibrary;
    /**
     * Both this and mBufferPath are set to the app cache directory, so the app-library Player
     * reads buffers and recordings from the same folder.
     */
    private final String mRecordingPath;
    private final String mBufferPath;
    private final String mSdCardPath;

    private final int mBufferSize;
    private final List<Recording> mRecordings;
    private boolean mHasExternalStoragePermission = false;
    private boolean mInitLibDec;
    private boolean mRefreshRecordingList;
    private boolean mWatchingStorage;
    private BroadcastReceiver mRecordingListener;

    private RecordingLibrary() {
        mRecordings = new ArrayList<>();
        // Starts true so the first getRecordings call builds the list.
        mRefreshRecordingList = true;
        mLegacyLibrary = new Library(TuneIn.get());
        File cache = TuneIn.get().getCacheDir();
        mRecordingPath = cache.getAbsolutePath();
        mBufferPath = cache.getAbsolutePath();
        mBufferSize = Globals.getBufferSize();

        String sdCardPath;
        // When DeviceManager.isGenyMotion() is true, the SD card library points at the cache
        // directory, the same folder as the app library.
        if (DeviceManager.isGenyMotion()) {
            sdCardPath = mRecordingPath;
        } else {
            sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + TuneIn.get().getResources().getString(R.string.app_title);
        }
        mSdCardPath = sdCardPath;

        LogHelper.d(LOG_TAG, "Recording path: %s", mRecordingPath);
        LogHelper.d(LOG_TAG, "SD Card path: %s", mSdCardPath);

        // Runs after every path is set, giving the legacy library its initial storage status
        // before any lookup or delete.
        mLegacyLibrary.onExternalStorageStatus();
    }

    private Recording createRecording(tunein.media.uap.Recording uapRecording, boolean isSdCardRecording) {
        Metadata metadata = uapRecording.getFirstMetadata();

        String title = metadata.getPrimaryTitle();
        String userTitle = metadata.getSecondaryTitle();
        String id = metadata.getPrimaryGuideId();
        long creationTime = uapRecording.getCreationTime().getTime();
        // A uap recording is turned into a Recording with exactly one section at index 0, so its
        // duration and size become the whole recording's.
        int totalDuration = uapRecording.getDuration();

        // only one segment.
        Recording recording = new Recording(uapRecording.getRecordingId(), title, userTitle, id, false, creationTime, isSdCardRecording);
        // The duration is multiplied by 1000 here, and readLegacyRecordingInfo divides by 1000
        // going the other way; for example 90 becomes 90000.
        recording.addSection(uapRecording.getFullPath(), 0, totalDuration * 1000, uapRecording.getSize());
        return recording;
    }

    private void deleteAppLibraryRecordings(List<String> recordingIds) {
        Player library = getAppLibrary();
        deleteRecordings(library, recordingIds);
    }

    /**
     * A null player, meaning the Player constructor failed, makes this a no-op. Otherwise
     * releaseWrapper runs in finally, so it still runs when a delete throws partway through the
     * list.
     */
    private void deleteRecordings(Player player, List<String> recordingIds) {
        if (player == null) {
            return;
        }
        try {
            for (String recordingId : recordingIds) {
                player.deleteRecording(recordingId);
            }
        } finally {
            player.releaseWrapper();
        }
    }

    private void deleteSdCardLibraryRecordings(List<String> recordingIds) {
        Player library = getSdCardLibrary();
        deleteRecordings(library, recordingIds);
    }

    /**
     * Matches ids without regard to case and returns the first hit; a null array or no match gives
     * null.
     */
    private tunein.media.uap.Recording findRecording(tunein.media.uap.Recording[] recordings, String recordingId) {
        if (recordings != null) {
            for (tunein.media.uap.Recording record : recordings) {
                if (record.getRecordingId().equalsIgnoreCase(recordingId)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * A Player constructor that throws is logged and turned into null, which deleteRecordings and
     * getRecordings then treat as an empty library.
     */
    private Player getAppLibrary() {
        Player library = null;
        try {
            library = new Player(mBufferPath, mRecordingPath, mBufferSize);
        } catch (Exception e) {
            LogHelper.e(LOG_TAG, "Error loading app library", e);
        }
        return library;
    }

    private tunein.media.uap.Recording[] getAppLibraryRecordings() {
        Player library = getAppLibrary();
        return getRecordings(library);
    }

    /**
     * Creates the single instance on first call under LOCK, so the constructor runs at most once
     * even with concurrent callers.
     */
    public static RecordingLibrary getRecordingLibrary() {
        synchronized (LOCK) {
            if (sRecordingLibrary == null) {
                sRecordingLibrary = new RecordingLibrary();
            }
            return sRecordingLibrary;
        }
    }

    /**
     * Gives an empty array for a null player so callers can loop without null checks; the Player
     * is released right after its recordings are read.
     */
    private tunein.media.uap.Recording[] getRecordings(Player library) {
        if (library != null) {
            try {
                return library.getRecordings();
            } finally {
                library.releaseWrapper();
            }
        } else {
            return new tunein.media.uap.Recording[0];
        }
    }

    private Player getSdCardLibrary() {
        Player library = null;
        try {
            library = new Player(mBufferPath, mSdCardPath, mBufferSize);
        } catch (Exception e) {
            LogHelper.e(LOG_TAG, "Error loading sd card library", e);
        }
        return library;
    }

    private tunein.media.uap.Recording[] getSdCardLibraryRecordings() {
        Player library = getSdCardLibrary();
        return getRecordings(library);
    }

    /**
     * mInitLibDec is only checked and set by callers that hold LOCK, so LibDec.setup runs once per
     * instance.
     */
    private void initLibDec() {
        if (!mInitLibDec) {
            LibDec.setup(DeviceManager.getPathToLib(TuneIn.get()));
            mInitLibDec = true;
        }
    }

    public static boolean isMounted() {
        return Library.isMounted();
    }

    /**
     * Converts a legacy Recording into a uap Recording built from its guide id, title, first
     * section path, size and creation time. The duration is divided by 1000, undoing the
     * multiplication done in createRecording. Without any section the result is null.
     */
    private tunein.media.uap.Recording readLegacyRecordingInfo(String recordingId) {
        // recording ID does not have a version component in it.
        synchronized (LOCK) {
            initLibDec();
            Recording legacyRecording = mLegacyLibrary.getRecording(recordingId);
            tunein.media.uap.Recording uapRecording = null;
            // must have at least one section
            if (legacyRecording != null && legacyRecording.getSectionsCount() >= 1) {
                RecordingSection firstSection = legacyRecording.getSection(0);
                String guideId = legacyRecording.getGuideId();
                String title = legacyRecording.getTitle();
                // The first section's path is prefixed before it goes into the uap Recording.
                String actualPath = "alfile:/" + firstSection.getPath();
                Metadata metadata = new Metadata(guideId, title);
                uapRecording = new tunein.media.uap.Recording(recordingId, actualPath, metadata, legacyRecording.getDuration() / 1000,
                        legacyRecording.getSize(), legacyRecording.getCreationTime());
            } else {
                LogHelper.w(LOG_TAG, "Legacy recording does not have one section");
            }
            return uapRecording;
        }
    }

    private tunein.media.uap.Recording readUapRecordingInfo(String recordingId) {
        // recording has a version info in the recordingId, look it up in UAP
        synchronized (LOCK) {
            // The app library is searched first; the SD card library is searched only on a miss,
            // and only when storage is available.
            tunein.media.uap.Recording recording = findRecording(getAppLibraryRecordings(), recordingId);
            if (recording == null) {
                if (isAvailable()) {
                    recording = findRecording(getSdCardLibraryRecordings(), recordingId);
                }
            }
            return recording;
        }
    }

    private void updateRecordings() {
        synchronized (LOCK) {
            // Rebuilds from scratch: legacy entries first, then app-library and SD card
            // recordings, then one sort, so stale entries never survive a refresh.
            mRecordings.clear();

            initLibDec();

            List<Recording> lstRecordings = mLegacyLibrary.getRecordings(null);
            if (lstRecordings != null) {
                // add all the rows from the legacy library
                mRecordings.addAll(lstRecordings);
            }

            tunein.media.uap.Recording[] recordings = getAppLibraryRecordings();
            if (recordings != null && recordings.length > 0) {
                for (tunein.media.uap.Recording rec : recordings) {
                    mRecordings.add(createRecording(rec, false));
                }
            }

            if (isAvailable()) {
                // append sd card recordings
                recordings = getSdCardLibraryRecordings();
                if (recordings != null && recordings.length > 0) {
                    for (tunein.media.uap.Recording rec : recordings) {
                        mRecordings.add(createRecording(rec, true));
                    }
                }
            }

            // Sorts by creation time ascending, and by id when the times are equal; for example
            // times 100 and 200 put the first one earlier, and equal times with ids "a" and "b"
            // put "a" first. A null left-hand element is placed before its partner.
            Collections.sort(mRecordings, new Comparator<Recording>() {
                @Override
                public int compare(Recording lhs, Recording rhs) {
                    return (lhs == null) ? -1 : lhs.compareTo(rhs);
                }
            });
            // Cleared only after a full rebuild, so an exception earlier leaves the list marked
            // stale and the next getRecordings tries again.
            mRefreshRecordingList = false;
        }
    }

    public void deleteAllRecordings() {
        synchronized (LOCK) {
            initLibDec();

            // The legacy store is cleared wholesale, while the uap stores have no bulk call here,
            // so their ids are gathered and handed to deleteRecordings.
            mLegacyLibrary.deleteAllRecordings();

            List<String> recordingIds = new ArrayList<>();

            tunein.media.uap.Recording[] recordings = getAppLibraryRecordings();
            if (recordings != null && recordings.length > 0) {
                for (tunein.media.uap.Recording rec : recordings) {
                    recordingIds.add(rec.getRecordingId());
                }
            }

            if (isAvailable()) {
                recordings = getSdCardLibraryRecordings();
                if (recordings != null && recordings.length > 0) {
                    for (tunein.media.uap.Recording rec : recordings) {
                        recordingIds.add(rec.getRecordingId());
                    }
                }
            }

            // This also marks the list stale through refreshRecordingList.
            deleteRecordings(recordingIds);
        }
    }

    public void deleteRecording(String recordingId) {
        List<String> recordingIds = Arrays.asList(recordingId);
        deleteRecordings(recordingIds);
    }

    /**
     * A null list does nothing. Otherwise each id is tried in the legacy library, the app library
     * and, when available, the SD card library, without first checking which store holds it, and
     * then the list is marked stale.
     */
    public void deleteRecordings(List<String> recordingIds) {
        synchronized (LOCK) {
            if (recordingIds != null) {
                initLibDec();

                // deleting from legacy library
                for (String recordingId : recordingIds) {
                    mLegacyLibrary.deleteRecording(recordingId);
                }

                deleteAppLibraryRecordings(recordingIds);
                if (isAvailable()) {
                    deleteSdCardLibraryRecordings(recordingIds);
                }

                refreshRecordingList();
            }
        }
    }

    /**
     * The list is also rebuilt when write-storage permission was missing on the previous call and
     * is granted now, since SD card recordings may have become readable.
     */
    public List<Recording> getRecordings() {
        synchronized (LOCK) {
            boolean hasPermission = ContextCompat.checkSelfPermission(TuneIn.get(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            if (!mHasExternalStoragePermission && hasPermission) {
                //request for recording list since we now have storage permission
                mRefreshRecordingList = true;
            }
            mHasExternalStoragePermission = hasPermission;

            if (mRefreshRecordingList) {
                updateRecordings();
            }
            // Returns a copy of the internal list, so a later rebuild does not change it.
            return new ArrayList<>(mRecordings);
        }
    }

    public boolean isAvailable() {
        return mLegacyLibrary.isAvailable();
    }

    @Override
    public void onLibraryContentChanged() {
        // refreshRecordingList takes LOCK itself, so this needs no outer lock.
        refreshRecordingList();
    }

    @Override
    public void onLibraryStatusChanged() {
        synchronized (LOCK) {
            refreshRecordingList();
        }
    }

    /**
     * Null or empty ids throw IllegalArgumentException. Ids with a dash go to the legacy library
     * and all others to the uap libraries.
     */
    public tunein.media.uap.Recording readRecordingInfo(String recordingId) {
        if (TextUtils.isEmpty(recordingId))
            throw new IllegalArgumentException("Invalid RecordingId");

        // ids containing a dash are looked up in the legacy library
        boolean isLegacy = recordingId.contains("-");

        if (!isLegacy) {
            return readUapRecordingInfo(recordingId);
        } else {
            return readLegacyRecordingInfo(recordingId);
        }
    }

    /**
     * Sets the flag under LOCK, then sends "updateLibrary" limited to this app's package so
     * listeners can call getRecordings again; the list itself is not rebuilt here.
     */
    public void refreshRecordingList() {
        synchronized (LOCK) {
            mRefreshRecordingList = true;
        }
        Intent intent = new Intent(new Intent("updateLibrary"));
        intent.setPackage(TuneIn.get().getPackageName());
        TuneIn.get().sendBroadcast(intent);
    }

    /**
     * Asks the legacy library to re-check external storage, then marks the list stale so
     * availability changes show up on the next read.
     */
    public void refreshStorage() {
        mLegacyLibrary.onExternalStorageStatus();
        refreshRecordingList();
    }

    /**
     * mWatchingStorage guards against registering the legacy watcher and the receiver more than
     * once. Each RECORDING_ADDED broadcast only marks the list stale.
     */
    public void startWatchingStorage() {
        synchronized (LOCK) {
            if (!mWatchingStorage) {
                mLegacyLibrary.startWatchingStorage(this);
                mRecordingListener = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        synchronized (LOCK) {
                            refreshRecordingList();
                        }
                    }
                };
                Context appContext = TuneIn.get();
                appContext.registerReceiver(mRecordingListener, new IntentFilter("audio.library.RECORDING_ADDED"));
                mWatchingStorage = true;
            }
        }
    }
}
