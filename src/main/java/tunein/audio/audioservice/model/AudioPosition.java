package tunein.audio.audioservice.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

/**
 * Class used to get information about playing position.
 * <p/>
 * Note : All times are in milliseconds.
 */
public class AudioPosition implements Parcelable {

    /**
     * Every field below travels through the parcel. A new field must be added to both
     * writeToParcel and the Parcel constructor, at the same position in each.
     */
    private long mCurrentStreamPosition;

    private long mCurrentBufferDuration;

    private long mCurrentBufferPosition;

    private long mBufferMaxPosition;

    private long mBufferMinPosition;

    private long mBufferStartPosition;

    /* range  0 - 100 */
    private int mMemoryBufferPercent;

    /* Will be -1 if not seeking */
    private long mSeekingTo = -1;

    private long mStreamDuration;

    private long mRemainingDuration;

    private int mBitrate;

    /**
     * Duration of audio track in milliseconds
     */
    public long getStreamDuration() {
        return mStreamDuration;
    }

    /**
     * Set Duration of audio track in milliseconds
     */
    public void setStreamDuration(long streamDuration) {
        mStreamDuration = streamDuration;
    }

    /**
     * Current position of stream in milliseconds
     */
    public long getCurrentStreamPosition() {
        return mCurrentStreamPosition;
    }

    /**
     * Set current position of stream in milliseconds
     */
    public void setCurrentStreamPosition(long position) {
        mCurrentStreamPosition = position;
    }

    /**
     * Get the actual length of the current buffer in milliseconds
     */
    public long getCurrentBufferDuration() {
        return mCurrentBufferDuration;
    }

    /**
     * Set the length of the current buffer in milliseconds
     */
    public void setCurrentBufferDuration(long bufferDuration) {
        mCurrentBufferDuration = bufferDuration;
    }

    /**
     * Get the current buffered position of the track in milliseconds
     */
    public long getCurrentBufferPosition() {
        return mCurrentBufferPosition;
    }

    /**
     * Set the current buffered position of the track in milliseconds
     */
    public void setCurrentBufferPostition(long time) {
        mCurrentBufferPosition = time;
    }

    /**
     * Get the maximum buffered position of the track in milliseconds
     */
    public long getBufferMaxPosition() {
        return mBufferMaxPosition;
    }

    /**
     * Set the maximum buffered position of the track in milliseconds
     */
    public void setBufferMaxPosition(long time) {
        mBufferMaxPosition = time;
    }

    /**
     * Get the minimum buffered position of the track in milliseconds
     */
    public long getBufferMinPosition() {
        return mBufferMinPosition;
    }

    /**
     * Set the minimum buffered position of the track in milliseconds
     */
    public void setBufferMinPosition(long time) {
        mBufferMinPosition = time;
    }

    /**
     * Get the start of buffered position of the track in milliseconds
     */
    public long getBufferStartPosition() {
        return mBufferStartPosition;
    }

    /**
     * Set the start of buffered position of the track in milliseconds
     */
    public void setBufferStartPosition(long time) {
        mBufferStartPosition = time;
    }

    /**
     * Get current memory buffer fullness 0-100
     */
    public int getMemoryBufferPercent() {
        return mMemoryBufferPercent;
    }

    /**
     * Set current memory buffer fullness 0-100
     */
    public void setMemoryBufferPercent(int percent) {
        // No clamping here. Values outside 0-100 are stored and parcelled as given.
        mMemoryBufferPercent = percent;
    }

    /**
     * Returns position it is seeking to or -1 if no seek is in progress
     */
    public long getSeekingTo() {
        return mSeekingTo;
    }

    /**
     * Set position it is seeking to or -1 if no seek is in progress
     */
    public void setSeekingTo(long seekingTo) {
        // Only -1 means "not seeking". 0 is a valid seek target.
        mSeekingTo = seekingTo;
    }

    /**
     * Get the time remaining in millisecond
     */
    public long getRemainingDuration() {
        return mRemainingDuration;
    }

    /**
     * Set the time remaining in milliseconds
     */
    public void setRemainingDuration(long remainingDuration) {
        mRemainingDuration = remainingDuration;
    }

    /**
     * The current bitrate
     */
    public int getBitrate() {
        return mBitrate;
    }

    /**
     * Set the current bitrate
     */
    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    /**
     * Is the current object notably different from another
     *
     * @param position Another object that you want to compare to
     * @return True if something notable changed
     */
    public boolean isNotablyDifferent(AudioPosition position) {
        // Exact comparison of every field except mStreamDuration and mBitrate, so a change in only
        // those two returns false. position must not be null, because its fields are read
        // directly.
        if (mCurrentStreamPosition != position.mCurrentStreamPosition ||
                mCurrentBufferPosition != position.mCurrentBufferPosition ||
                mCurrentBufferDuration != position.mCurrentBufferDuration ||
                mBufferMinPosition != position.mBufferMinPosition ||
                mBufferMaxPosition != position.mBufferMaxPosition ||
                mBufferStartPosition != position.mBufferStartPosition ||
                mMemoryBufferPercent != position.mMemoryBufferPercent ||
                mRemainingDuration != position.mRemainingDuration ||
                mSeekingTo != position.mSeekingTo ) {

            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return "AudioPosition{" +
                "mCurrentStreamPosition=" + mCurrentStreamPosition +
                ", mCurrentBufferPosition=" + mCurrentBufferPosition +
                ", mCurrentBufferDuration=" + mCurrentBufferDuration +
                ", mBufferMinPosition=" + mBufferMinPosition +
                ", mBufferMaxPosition=" + mBufferMaxPosition +
                ", mBufferStartPosition=" + mBufferStartPosition +
                ", mMemoryBufferPercent=" + mMemoryBufferPercent +
                ", mSeekingTo=" + mSeekingTo +
                ", mStreamDuration=" + mStreamDuration +
                ", mRemainingDuration=" + mRemainingDuration +
                ", mBitrate=" + mBitrate +
                '}';
    }

    /************************************************************************************
     * START OF PARCEL MEMBERS
     ************************************************************************************/

    private AudioPosition(Parcel in) {
        // Reads in exactly the order writeToParcel writes: six longs, an int, two longs, an int,
        // then a long. A mismatch shifts every later value, including the data AudioStatus reads
        // after this object.
        mCurrentStreamPosition = in.readLong();
        mCurrentBufferDuration = in.readLong();
        mCurrentBufferPosition = in.readLong();
        mBufferMaxPosition = in.readLong();
        mBufferMinPosition = in.readLong();
        mBufferStartPosition = in.readLong();
        mMemoryBufferPercent = in.readInt();
        mStreamDuration = in.readLong();
        mRemainingDuration = in.readLong();
        mBitrate = in.readInt();
        // Always overwritten from the parcel, so the -1 default applies only to objects built with
        // the public constructor.
        mSeekingTo = in.readLong();
    }

    /**
     * All values start at 0 except mSeekingTo, which starts at -1 (not seeking).
     */
    public AudioPosition() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No length or version marker is written, so the reader must know this exact layout. Keep
        // it in step with the Parcel constructor.
        dest.writeLong(mCurrentStreamPosition);
        dest.writeLong(mCurrentBufferDuration);
        dest.writeLong(mCurrentBufferPosition);
        dest.writeLong(mBufferMaxPosition);
        dest.writeLong(mBufferMinPosition);
        dest.writeLong(mBufferStartPosition);
        dest.writeInt(mMemoryBufferPercent);
        dest.writeLong(mStreamDuration);
        dest.writeLong(mRemainingDuration);
        dest.writeInt(mBitrate);
        dest.writeLong(mSeekingTo);
    }

    public static final Creator<AudioPosition> CREATOR = new Creator<AudioPosition>() {
        @Override
        public AudioPosition createFromParcel(Parcel in) {
            return new AudioPosition(in);
        }

        @Override
        public AudioPosition[] newArray(int size) {
            // Slots start null.
            return new AudioPosition[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the payload holds no file descriptors.
        return 0;
    }
}
