/**
 * Stand-in for the native audio engine's (UAP) recording: one recorded file with its metadata,
 * duration (seconds), size (bytes) and creation time (ms since the epoch).
 */
package tunein.media.uap;

import java.util.Date;

public class Recording {

    private final String mRecordingId;
    private final String mFullPath;
    private final Metadata mFirstMetadata;
    private final int mDuration;
    private final int mSize;
    private final long mCreationTime;

    public Recording(String recordingId, String fullPath, Metadata firstMetadata, int duration, int size,
                     long creationTime) {
        mRecordingId = recordingId;
        mFullPath = fullPath;
        mFirstMetadata = firstMetadata;
        mDuration = duration;
        mSize = size;
        mCreationTime = creationTime;
    }

    public String getRecordingId() {
        return mRecordingId;
    }

    public String getFullPath() {
        return mFullPath;
    }

    public Metadata getFirstMetadata() {
        return mFirstMetadata;
    }

    /** Duration in seconds. */
    public int getDuration() {
        return mDuration;
    }

    /** Size in bytes. */
    public int getSize() {
        return mSize;
    }

    public Date getCreationTime() {
        return new Date(mCreationTime);
    }
}
