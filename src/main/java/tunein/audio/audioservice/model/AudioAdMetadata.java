/*
 * A Parcelable value object, so an ad's state can travel in intents and bundles. It is built empty
 * through the no-argument constructor and filled through setters, and the private parcel
 * constructor restores it. writeToParcel and that constructor must keep the same field order and
 * types, or every later field reads wrong. equals and hashCode cover all ten fields, so two
 * instances match only when every field does, and equal objects always hash alike. isActive is the
 * only logic, combining provider and time window.
 */
package tunein.audio.audioservice.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The audio ad (preroll) that plays or last played in a session, with what its companion banner
 * needs. Provider 0 means no ad; 1 and 2 are Obleno ads and 3 an Abacast banner ad. The ad is
 * active from its start (elapsed realtime, ms) for its duration.
 */
public class AudioAdMetadata implements Parcelable {

    private int mProviderId;
    /**
     * Measured on the elapsed realtime clock in milliseconds, the same clock isActive's argument
     * must use.
     */
    private long mStartElapsedMs;
    /**
     * An int, so it is widened to long when added to the start time in isActive.
     */
    private int mDurationMs;
    private String mUUID;
    private String mDisplayUrl;
    private String mOblenoPlayerId;
    private String mOblenoTagsArray;
    private String mOblenoContext;
    private String mOblenoLotameAudiences;
    private String mDependsOn;

    /**
     * Every field starts at zero or null, so a new instance has provider 0 and reports itself
     * inactive.
     */
    public AudioAdMetadata() {
    }

    private AudioAdMetadata(Parcel in) {
        // Read in the order writeToParcel writes.
        mProviderId = in.readInt();
        // The start time is read with readLong and the duration with readInt, matching the writes.
        // A mismatched width would shift every field after it.
        mStartElapsedMs = in.readLong();
        mDurationMs = in.readInt();
        mUUID = in.readString();
        mDisplayUrl = in.readString();
        mOblenoPlayerId = in.readString();
        mOblenoTagsArray = in.readString();
        mOblenoContext = in.readString();
        mOblenoLotameAudiences = in.readString();
        mDependsOn = in.readString();
    }

    /**
     * True while an ad of a known provider is within its duration at the given elapsed realtime.
     */
    public boolean isActive(long elapsedRealtimeMs) {
        // The window is half-open. With start 1000 and duration 500, 1000 and 1499 are active,
        // 1500 is not, and provider 0 is never active.
        return mProviderId != 0 && elapsedRealtimeMs >= mStartElapsedMs
                && elapsedRealtimeMs < mStartElapsedMs + mDurationMs;
    }

    public int getProviderId() {
        return mProviderId;
    }

    /**
     * Setting provider 0 makes isActive false at any time, whatever the window.
     */
    public void setProviderId(int providerId) {
        mProviderId = providerId;
    }

    /**
     * Must come from the elapsed realtime clock, or comparisons in isActive would mix clocks.
     */
    public void setStartElapsedMs(long startElapsedMs) {
        mStartElapsedMs = startElapsedMs;
    }

    public int getDurationMs() {
        return mDurationMs;
    }

    public void setDurationMs(int durationMs) {
        mDurationMs = durationMs;
    }

    public String getUUID() {
        return mUUID;
    }

    public void setUUID(String uuid) {
        mUUID = uuid;
    }

    public String getDisplayUrl() {
        return mDisplayUrl;
    }

    public void setDisplayUrl(String displayUrl) {
        mDisplayUrl = displayUrl;
    }

    public String getOblenoPlayerId() {
        return mOblenoPlayerId;
    }

    public void setOblenoPlayerId(String oblenoPlayerId) {
        mOblenoPlayerId = oblenoPlayerId;
    }

    public String getOblenoTagsArray() {
        return mOblenoTagsArray;
    }

    public void setOblenoTagsArray(String oblenoTagsArray) {
        mOblenoTagsArray = oblenoTagsArray;
    }

    public String getOblenoContext() {
        return mOblenoContext;
    }

    public void setOblenoContext(String oblenoContext) {
        mOblenoContext = oblenoContext;
    }

    public String getOblenoLotameAudiences() {
        return mOblenoLotameAudiences;
    }

    public String getDependsOn() {
        return mDependsOn;
    }

    public void setDependsOn(String dependsOn) {
        mDependsOn = dependsOn;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the order the parcel constructor reads.
        dest.writeInt(mProviderId);
        dest.writeLong(mStartElapsedMs);
        dest.writeInt(mDurationMs);
        dest.writeString(mUUID);
        dest.writeString(mDisplayUrl);
        dest.writeString(mOblenoPlayerId);
        dest.writeString(mOblenoTagsArray);
        dest.writeString(mOblenoContext);
        dest.writeString(mOblenoLotameAudiences);
        dest.writeString(mDependsOn);
    }

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor, so the contents flags are 0.
        return 0;
    }

    /**
     * Parcelable requires this static field, named CREATOR, to rebuild instances from a parcel.
     */
    public static final Creator<AudioAdMetadata> CREATOR = new Creator<AudioAdMetadata>() {
        @Override
        public AudioAdMetadata createFromParcel(Parcel in) {
            return new AudioAdMetadata(in);
        }

        @Override
        public AudioAdMetadata[] newArray(int size) {
            return new AudioAdMetadata[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioAdMetadata other = (AudioAdMetadata) o;
        // TextUtils.equals treats two nulls as equal and null against a string as unequal, so
        // unset strings compare cleanly.
        return mProviderId == other.mProviderId
                && mStartElapsedMs == other.mStartElapsedMs
                && mDurationMs == other.mDurationMs
                && TextUtils.equals(mUUID, other.mUUID)
                && TextUtils.equals(mDisplayUrl, other.mDisplayUrl)
                && TextUtils.equals(mOblenoPlayerId, other.mOblenoPlayerId)
                && TextUtils.equals(mOblenoTagsArray, other.mOblenoTagsArray)
                && TextUtils.equals(mOblenoContext, other.mOblenoContext)
                && TextUtils.equals(mOblenoLotameAudiences, other.mOblenoLotameAudiences)
                && TextUtils.equals(mDependsOn, other.mDependsOn);
    }

    @Override
    public int hashCode() {
        // The usual 31-multiplier hash over the same fields as equals, with each null string
        // counting as 0.
        int result = mProviderId;
        // Folds the long's high 32 bits into the low ones before narrowing to int, so start times
        // that differ only above bit 31 still hash differently.
        result = 31 * result + (int) (mStartElapsedMs ^ (mStartElapsedMs >>> 32));
        result = 31 * result + mDurationMs;
        result = 31 * result + (mUUID != null ? mUUID.hashCode() : 0);
        result = 31 * result + (mDisplayUrl != null ? mDisplayUrl.hashCode() : 0);
        result = 31 * result + (mOblenoPlayerId != null ? mOblenoPlayerId.hashCode() : 0);
        result = 31 * result + (mOblenoTagsArray != null ? mOblenoTagsArray.hashCode() : 0);
        result = 31 * result + (mOblenoContext != null ? mOblenoContext.hashCode() : 0);
        result = 31 * result + (mOblenoLotameAudiences != null ? mOblenoLotameAudiences.hashCode() : 0);
        result = 31 * result + (mDependsOn != null ? mDependsOn.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AudioAdMetadata{" +
                "mProviderId=" + mProviderId +
                ", mStartElapsedMs=" + mStartElapsedMs +
                ", mDurationMs=" + mDurationMs +
                ", mUUID='" + mUUID + '\'' +
                ", mDisplayUrl='" + mDisplayUrl + '\'' +
                ", mDependsOn='" + mDependsOn + '\'' +
                '}';
    }
}
