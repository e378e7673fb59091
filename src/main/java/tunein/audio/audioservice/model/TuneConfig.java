/*
 * Holds per-request options: an item token, a stream id preference, several flags, two
 * volume-related ints, a failover seconds value and an optional Bundle of extras. It carries them
 * between Android components as a Parcelable. Callers create it with the no-argument constructor
 * and chain the with methods, each of which calls the matching setter and returns the same
 * instance. writeToParcel and the Parcel constructor move the fields in one fixed order with the
 * Bundle last, and equals and hashCode cover all eleven fields.
 */
package tunein.audio.audioservice.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import tunein.utils.ParcelableUtil;

public class TuneConfig implements Parcelable {
    private String mItemToken;
    private String mStreamIdPreference;
    private boolean mIncludeMediaSessionArt;
    private boolean mEnableSkip;
    private boolean mDisablePreroll;
    private boolean mPrerollDisplayUnavailable;
    private Bundle mExtras;
    private int mSessionVolume;
    private boolean mVolumeFadeIn;
    private int mAlarmPlayerFailoverSeconds;
    private boolean mDoNotDedupe;

    public TuneConfig() {
    }

    /**
     * Public, but it must only be given a Parcel positioned at data written by writeToParcel,
     * because it reads fields in exactly that order. Any field added here must go in at the same
     * position on both sides.
     */
    public TuneConfig(final Parcel in) {
        mItemToken = in.readString();
        mStreamIdPreference = in.readString();
        mIncludeMediaSessionArt = ParcelableUtil.readBoolean(in);
        mEnableSkip = ParcelableUtil.readBoolean(in);
        mDisablePreroll = ParcelableUtil.readBoolean(in);
        mPrerollDisplayUnavailable = ParcelableUtil.readBoolean(in);
        mSessionVolume = in.readInt();
        mVolumeFadeIn = ParcelableUtil.readBoolean(in);
        mAlarmPlayerFailoverSeconds = in.readInt();
        mDoNotDedupe = ParcelableUtil.readBoolean(in);
        // Read last, after every String and primitive, to mirror the writeBundle call at the end
        // of writeToParcel.
        mExtras = in.readBundle();
    }

    public String getItemToken() {
        return mItemToken;
    }

    public String getStreamIdPreference() {
        return mStreamIdPreference;
    }

    public boolean isIncludeMediaSessionArt() {
        return mIncludeMediaSessionArt;
    }

    public boolean isEnableSkip() {
        return mEnableSkip;
    }

    public boolean isDisablePreroll() {
        return mDisablePreroll;
    }

    /**
     * Returns the stored Bundle object itself, so changes the caller makes to it show up in this
     * config.
     */
    public Bundle getExtras() {
        return mExtras;
    }

    public void setItemToken(final String itemToken) {
        mItemToken = itemToken;
    }

    public void setStreamIdPreference(final String streamIdPreference) {
        mStreamIdPreference = streamIdPreference;
    }

    public void setIncludeMediaSessionArt(final boolean includeMediaSessionArt) {
        mIncludeMediaSessionArt = includeMediaSessionArt;
    }

    public void setEnableSkip(final boolean enableSkip) {
        mEnableSkip = enableSkip;
    }

    public void setDisablePreroll(final boolean disablePreroll) {
        mDisablePreroll = disablePreroll;
    }

    public void setExtras(final Bundle extras) {
        mExtras = extras;
    }

    public int getSessionVolume() {
        return mSessionVolume;
    }

    public void setSessionVolume(final int sessionVolume) {
        mSessionVolume = sessionVolume;
    }

    public boolean isVolumeFadeIn() {
        return mVolumeFadeIn;
    }

    public void setVolumeFadeIn(final boolean volumeFadeIn) {
        mVolumeFadeIn = volumeFadeIn;
    }

    public int getAlarmPlayerFailoverSeconds() {
        return mAlarmPlayerFailoverSeconds;
    }

    public void setAlarmPlayerFailoverSeconds(final int alarmPlayerFailoverSeconds) {
        mAlarmPlayerFailoverSeconds = alarmPlayerFailoverSeconds;
    }

    public boolean isDoNotDedupe() {
        return mDoNotDedupe;
    }

    public void setDoNotDedupe(final boolean doNotDedupe) {
        mDoNotDedupe = doNotDedupe;
    }

    /**
     * Sets the field and returns this same instance so calls can be chained, e.g. new
     * TuneConfig().withItemToken(token).withDisablePreroll().
     */
    public TuneConfig withItemToken(final String itemToken) {
        setItemToken(itemToken);
        return this;
    }

    public TuneConfig withStreamPreference(final String streamIdPreference) {
        setStreamIdPreference(streamIdPreference);
        return this;
    }

    public TuneConfig withExtras(final Bundle extras) {
        setExtras(extras);
        return this;
    }

    /**
     * Can only turn the flag on; clearing it takes setDisablePreroll(false). withVolumeFadeIn and
     * withDoNotDedupe behave the same way for their flags.
     */
    public TuneConfig withDisablePreroll() {
        setDisablePreroll(true);
        return this;
    }

    public TuneConfig withSessionVolume(final int sessionVolume) {
        setSessionVolume(sessionVolume);
        return this;
    }

    public TuneConfig withVolumeFadeIn() {
        setVolumeFadeIn(true);
        return this;
    }

    public TuneConfig withAlarmPlayerFailoverSeconds(final int seconds) {
        setAlarmPlayerFailoverSeconds(seconds);
        return this;
    }

    public TuneConfig withDoNotDedupe() {
        setDoNotDedupe(true);
        return this;
    }

    //<editor-fold desc="Parcelable">
    @Override
    public int describeContents() {
        // Zero flags no special contents such as file descriptors for this object.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mItemToken);
        dest.writeString(mStreamIdPreference);
        ParcelableUtil.writeBoolean(dest, mIncludeMediaSessionArt);
        ParcelableUtil.writeBoolean(dest, mEnableSkip);
        ParcelableUtil.writeBoolean(dest, mDisablePreroll);
        ParcelableUtil.writeBoolean(dest, mPrerollDisplayUnavailable);
        dest.writeInt(mSessionVolume);
        ParcelableUtil.writeBoolean(dest, mVolumeFadeIn);
        dest.writeInt(mAlarmPlayerFailoverSeconds);
        ParcelableUtil.writeBoolean(dest, mDoNotDedupe);
        // Stays last to mirror the constructor's final readBundle; moving it would misalign every
        // read after the new position.
        dest.writeBundle(mExtras);
    }

    /**
     * Android finds this field by the name CREATOR when unparceling. createFromParcel passes the
     * Parcel to the public Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<TuneConfig> CREATOR
            = new Parcelable.Creator<TuneConfig>() {
        public TuneConfig createFromParcel(Parcel in) {
            return new TuneConfig(in);
        }

        public TuneConfig[] newArray(int size) {
            return new TuneConfig[size];
        }
    };
    //</editor-fold>

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so subclass instances never equal a
        // TuneConfig.
        if (o == null || getClass() != o.getClass()) return false;

        final TuneConfig that = (TuneConfig) o;

        if (mIncludeMediaSessionArt != that.mIncludeMediaSessionArt) return false;
        if (mEnableSkip != that.mEnableSkip) return false;
        if (mDisablePreroll != that.mDisablePreroll) return false;
        if (mPrerollDisplayUnavailable != that.mPrerollDisplayUnavailable) return false;
        if (mSessionVolume != that.mSessionVolume) return false;
        if (mVolumeFadeIn != that.mVolumeFadeIn) return false;
        if (mAlarmPlayerFailoverSeconds != that.mAlarmPlayerFailoverSeconds) return false;
        if (mDoNotDedupe != that.mDoNotDedupe) return false;
        // Each String field counts as equal when both values are null or both hold equal text.
        if (mItemToken != null ? !mItemToken.equals(that.mItemToken) : that.mItemToken != null) {
            return false;
        }
        if (mStreamIdPreference != null ? !mStreamIdPreference.equals(that.mStreamIdPreference)
                : that.mStreamIdPreference != null) {
            return false;
        }
        // Extras are compared through Bundle.equals, and a null Bundle equals only another null.
        return mExtras != null ? mExtras.equals(that.mExtras) : that.mExtras == null;
    }

    @Override
    public int hashCode() {
        // Mixes in the same eleven fields that equals compares, starting from the token's hash (0
        // when null). Each later field is folded in as 31 * result + value, where a boolean adds 1
        // or 0 and a null reference adds 0.
        int result = mItemToken != null ? mItemToken.hashCode() : 0;
        result = 31 * result + (mStreamIdPreference != null ? mStreamIdPreference.hashCode() : 0);
        result = 31 * result + (mIncludeMediaSessionArt ? 1 : 0);
        result = 31 * result + (mEnableSkip ? 1 : 0);
        result = 31 * result + (mDisablePreroll ? 1 : 0);
        result = 31 * result + (mPrerollDisplayUnavailable ? 1 : 0);
        result = 31 * result + mSessionVolume;
        result = 31 * result + (mVolumeFadeIn ? 1 : 0);
        result = 31 * result + mAlarmPlayerFailoverSeconds;
        result = 31 * result + (mDoNotDedupe ? 1 : 0);
        result = 31 * result + (mExtras != null ? mExtras.hashCode() : 0);
        return result;
    }
}
