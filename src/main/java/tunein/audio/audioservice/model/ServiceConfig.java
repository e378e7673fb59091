/*
 * Holds a flat set of playback-service settings in mutable fields and carries them between Android
 * components as a Parcelable. Callers start from the no-argument constructor and fill values
 * through the setters. writeToParcel flattens every field in one fixed order, and CREATOR rebuilds
 * an instance through the private Parcel constructor, which reads them back in that same order.
 * equals and hashCode both cover all seventeen fields, so instances compare by value.
 */
package tunein.audio.audioservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import tunein.utils.ParcelableUtil;

public class ServiceConfig implements Parcelable {
    private boolean mPauseInsteadOfDucking;
    private long mListeningReportInterval;
    private boolean mNielsenEnabled;
    private boolean mComscoreEnabled;
    private String mMode;
    private boolean mChromecastEnabled;

    private int mBufferSize;
    private String mUserName;
    private boolean mStreamCacheEnabled;
    private String mNowPlayingUrl;
    private int mPreBufferSeconds;
    private int mBitratePreference;
    private String mAdId;
    private boolean mRecordingEnabled;
    private boolean mAudioAdsEnabled;
    private int mAudioAdsInterval;
    private boolean mEosFlushEnabled;

    /**
     * Leaves every field at its Java default (false, 0 or null) until setters run. Nothing in this
     * class checks ranges or rejects values, so any limits on sizes, seconds or intervals must be
     * kept by callers.
     */
    public ServiceConfig() {
    }

    /**
     * Reachable only through CREATOR. Parcel data is a plain sequence with no field names, so
     * these reads must match writeToParcel's writes one for one. Adding, removing or reordering a
     * field on one side only shifts every later read onto the wrong bytes.
     */
    private ServiceConfig(final Parcel in) {
        mPauseInsteadOfDucking = ParcelableUtil.readBoolean(in);
        // Read as a long to pair with writeLong. Reading it as an int would take too few bytes and
        // misalign every field after it.
        mListeningReportInterval = in.readLong();
        mNielsenEnabled = ParcelableUtil.readBoolean(in);
        mComscoreEnabled = ParcelableUtil.readBoolean(in);
        mMode = in.readString();
        mChromecastEnabled = ParcelableUtil.readBoolean(in);

        mBufferSize = in.readInt();
        mUserName = in.readString();
        mStreamCacheEnabled = ParcelableUtil.readBoolean(in);
        mNowPlayingUrl = in.readString();
        mPreBufferSeconds = in.readInt();
        mBitratePreference = in.readInt();
        mAdId = in.readString();
        mRecordingEnabled = ParcelableUtil.readBoolean(in);
        mAudioAdsEnabled = ParcelableUtil.readBoolean(in);
        mAudioAdsInterval = in.readInt();
        mEosFlushEnabled = ParcelableUtil.readBoolean(in);
    }

    public boolean isPauseInsteadOfDucking() {
        return mPauseInsteadOfDucking;
    }

    public long getListeningReportInterval() {
        return mListeningReportInterval;
    }

    public boolean isNielsenEnabled() {
        return mNielsenEnabled;
    }

    public boolean isComscoreEnabled() {
        return mComscoreEnabled;
    }

    public String getMode() {
        return mMode;
    }

    public boolean isChromecastEnabled() {
        return mChromecastEnabled;
    }

    public int getBufferSize() {
        return mBufferSize;
    }

    public String getUserName() {
        return mUserName;
    }

    public boolean isStreamCacheEnabled() {
        return mStreamCacheEnabled;
    }

    public String getNowPlayingUrl() {
        return mNowPlayingUrl;
    }

    public int getPreBufferSeconds() {
        return mPreBufferSeconds;
    }

    public int getBitratePreference() {
        return mBitratePreference;
    }

    public String getAdId() {
        return mAdId;
    }

    public boolean isRecordingEnabled() {
        return mRecordingEnabled;
    }

    public boolean isAudioAdsEnabled() {
        return mAudioAdsEnabled;
    }

    public int getAudioAdsInterval() {
        return mAudioAdsInterval;
    }

    public boolean isEosFlushEnabled() {
        return mEosFlushEnabled;
    }

    public void setPauseInsteadOfDucking(final boolean pauseInsteadOfDucking) {
        mPauseInsteadOfDucking = pauseInsteadOfDucking;
    }

    public void setListeningReportInterval(final long listeningReportInterval) {
        mListeningReportInterval = listeningReportInterval;
    }

    public void setNielsenEnabled(final boolean nielsenEnabled) {
        mNielsenEnabled = nielsenEnabled;
    }

    public void setComscoreEnabled(final boolean comscoreEnabled) {
        mComscoreEnabled = comscoreEnabled;
    }

    public void setMode(final String mode) {
        mMode = mode;
    }

    public void setChromecastEnabled(final boolean chromecastEnabled) {
        mChromecastEnabled = chromecastEnabled;
    }

    public void setBufferSize(final int bufferSize) {
        mBufferSize = bufferSize;
    }

    public void setUserName(final String userName) {
        mUserName = userName;
    }

    public void setStreamCacheEnabled(final boolean streamCacheEnabled) {
        mStreamCacheEnabled = streamCacheEnabled;
    }

    public void setNowPlayingUrl(final String nowPlayingUrl) {
        mNowPlayingUrl = nowPlayingUrl;
    }

    public void setPreBufferSeconds(final int preBufferSeconds) {
        mPreBufferSeconds = preBufferSeconds;
    }

    public void setBitratePreference(final int bitratePreference) {
        mBitratePreference = bitratePreference;
    }

    public void setAdId(final String adId) {
        mAdId = adId;
    }

    public void setRecordingEnabled(final boolean recordingEnabled) {
        mRecordingEnabled = recordingEnabled;
    }

    public void setAudioAdsEnabled(final boolean audioAdsEnabled) {
        mAudioAdsEnabled = audioAdsEnabled;
    }

    public void setAudioAdsInterval(final int audioAdsInterval) {
        mAudioAdsInterval = audioAdsInterval;
    }

    public void setEosFlushEnabled(final boolean eosFlushEnabled) {
        mEosFlushEnabled = eosFlushEnabled;
    }

    //<editor-fold desc="Parcelable">
    @Override
    public int describeContents() {
        // Zero flags no special contents such as file descriptors; every field here is a primitive
        // or a String.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Booleans go through ParcelableUtil rather than Parcel directly, so each write here must
        // stay paired with a ParcelableUtil.readBoolean at the same position in the constructor.
        ParcelableUtil.writeBoolean(dest, mPauseInsteadOfDucking);
        dest.writeLong(mListeningReportInterval);
        ParcelableUtil.writeBoolean(dest, mNielsenEnabled);
        ParcelableUtil.writeBoolean(dest, mComscoreEnabled);
        dest.writeString(mMode);
        ParcelableUtil.writeBoolean(dest, mChromecastEnabled);

        dest.writeInt(mBufferSize);
        dest.writeString(mUserName);
        ParcelableUtil.writeBoolean(dest, mStreamCacheEnabled);
        dest.writeString(mNowPlayingUrl);
        dest.writeInt(mPreBufferSeconds);
        dest.writeInt(mBitratePreference);
        dest.writeString(mAdId);
        ParcelableUtil.writeBoolean(dest, mRecordingEnabled);
        ParcelableUtil.writeBoolean(dest, mAudioAdsEnabled);
        dest.writeInt(mAudioAdsInterval);
        ParcelableUtil.writeBoolean(dest, mEosFlushEnabled);
    }

    /**
     * Android finds this public static field by the name CREATOR when unparceling.
     * createFromParcel delegates to the private constructor, and newArray returns an array of
     * nulls for the framework to fill.
     */
    public static final Parcelable.Creator<ServiceConfig> CREATOR
            = new Parcelable.Creator<ServiceConfig>() {
        @Override
        public ServiceConfig createFromParcel(Parcel in) {
            return new ServiceConfig(in);
        }

        @Override
        public ServiceConfig[] newArray(int size) {
            return new ServiceConfig[size];
        }
    };
    //</editor-fold>

    //<editor-fold desc="Object overrides">
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a plain ServiceConfig.
        if (o == null || getClass() != o.getClass()) return false;

        final ServiceConfig that = (ServiceConfig) o;

        // Primitive fields are compared first because those checks are cheap; the four String
        // fields follow with null-safe checks.
        if (mPauseInsteadOfDucking != that.mPauseInsteadOfDucking) return false;
        if (mListeningReportInterval != that.mListeningReportInterval) return false;
        if (mNielsenEnabled != that.mNielsenEnabled) return false;
        if (mComscoreEnabled != that.mComscoreEnabled) return false;
        if (mChromecastEnabled != that.mChromecastEnabled) return false;
        if (mBufferSize != that.mBufferSize) return false;
        if (mStreamCacheEnabled != that.mStreamCacheEnabled) return false;
        if (mPreBufferSeconds != that.mPreBufferSeconds) return false;
        if (mBitratePreference != that.mBitratePreference) return false;
        if (mRecordingEnabled != that.mRecordingEnabled) return false;
        if (mEosFlushEnabled != that.mEosFlushEnabled) return false;
        if (mAudioAdsEnabled != that.mAudioAdsEnabled) return false;
        if (mAudioAdsInterval != that.mAudioAdsInterval) return false;
        // Counts as equal when both values are null or both hold equal strings; one null against
        // one non-null is unequal.
        if (mMode != null ? !mMode.equals(that.mMode) : that.mMode != null) {
            return false;
        }
        if (mUserName != null ? !mUserName.equals(that.mUserName) : that.mUserName != null) {
            return false;
        }
        if (mNowPlayingUrl != null ? !mNowPlayingUrl.equals(that.mNowPlayingUrl) : that.mNowPlayingUrl != null) {
            return false;
        }
        return mAdId != null ? mAdId.equals(that.mAdId) : that.mAdId == null;
    }

    @Override
    public int hashCode() {
        // Mixes in the same seventeen fields that equals checks, so equal objects always get equal
        // hashes. Each step multiplies by 31 and adds the next field's value: 1 or 0 for a
        // boolean, and 0 for a null String.
        int result = (mPauseInsteadOfDucking ? 1 : 0);
        // Folds the 64-bit value into an int by XOR-ing its high and low halves. For example,
        // 4294967297 has high half 1 and low half 1 and folds to 0, while a value below 2^32 such
        // as 30000 stays 30000.
        result = 31 * result + (int) (mListeningReportInterval ^ (mListeningReportInterval >>> 32));
        result = 31 * result + (mNielsenEnabled ? 1 : 0);
        result = 31 * result + (mComscoreEnabled ? 1 : 0);
        result = 31 * result + (mChromecastEnabled ? 1 : 0);
        result = 31 * result + mBufferSize;
        result = 31 * result + (mMode != null ? mMode.hashCode() : 0);
        result = 31 * result + (mUserName != null ? mUserName.hashCode() : 0);
        result = 31 * result + (mStreamCacheEnabled ? 1 : 0);
        result = 31 * result + (mNowPlayingUrl != null ? mNowPlayingUrl.hashCode() : 0);
        result = 31 * result + mPreBufferSeconds;
        result = 31 * result + mBitratePreference;
        result = 31 * result + (mAdId != null ? mAdId.hashCode() : 0);
        result = 31 * result + (mRecordingEnabled ? 1 : 0);
        result = 31 * result + (mEosFlushEnabled ? 1 : 0);
        result = 31 * result + (mAudioAdsEnabled ? 1 : 0);
        result = 31 * result + mAudioAdsInterval;
        // Int overflow in the multiply-add wraps silently; the result only has to stay consistent
        // with equals.
        return result;
    }
    //</editor-fold>

}
