package tunein.audio.audioservice.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;
import android.text.TextUtils;

import tunein.player.TuneInAudioError;
import tunein.utils.ParcelableUtil;

import utility.GuideItemUtils;

/**
 * Main holder of all the data so make it easy pass it betwen the Audio Player and the UI
 */
public class AudioStatus implements Parcelable {

    /**
     * Sent through the parcel as its ordinal. Reordering, inserting before the end or removing a
     * value changes what an encoded int means on the reading side.
     */
    public enum State {
        NOT_INITIALIZED, /* Not initalized yet, the default value */
        STOPPED, /* Player stopped media playing */
        WAITING_CONNECTION, /* Player is waiting for the network to connect */
        BUFFERING, /* Player is buffering */
        PLAYING, /* Player is playing */
        PAUSED, /* Player paused playing*/
        SEEKING, /* Player is seeking to another position */
        ERROR, /* Player error happend */
        OPENING, /* Player is loading */
        PREFETCH /* Player is prefetching media for instant playback */
    };

    /* Status of the audio player */
    private State mState;

    /* Any extra state information */
    private AudioStateExtras mStateExtras;

    /* Audio Position information */
    private AudioPosition mAudioPosition;

    /* Audio Error */
    private TuneInAudioError mAudioError;

    /* Audio Metadata currently being played */
    private AudioMetadata mAudioMetadata;

    /* Ad Metadata currently being played */
    private AudioAdMetadata mAudioAdMetadata;

    /* Url to tune */
    private String mCustomUrl;

    /* Id to tune */
    private String mRecordingId;

    /* The Twitter string Id */
    private String mTwitterId;

    /* The donation URL if present */
    private String mDonationUrl;

    /* The donation text if present */
    private String mDonationText;

    /* Link to more information */
    private String mDetailUrl;

    /* Whether this is a Preset station or not */
    private boolean mIsPreset;

    /* The ad eligibility */
    private boolean mIsAdEligible = true;

    /* The detailed genre Id */
    private String mGenreId;

    /* If the content is family friendly */
    private boolean mFamilyContent;

    /* If the content is mature */
    private boolean mMatureContent;

    /* The content classification */
    private String mContentClassification;

    /* If the content is an event stream */
    private boolean mIsEvent;

    /* If the content is on demand */
    private boolean mIsOnDemand;

    /* If the content is castable */
    private boolean mIsCastable;

    /* The Nielsen asset Id */
    private String mNielsenAssetId;

    /* The Nielsen provider */
    private String mNielsenProvider;

    /* The name of the track being cast */
    private String mCastName;

    /* If content is downloaded */
    private boolean mIsDownload;

    /* A bundle for carrying custom data */
    private Bundle mExtras;

    /**
     * Fills every object that writeToParcel dereferences, so a new status can be parcelled at
     * once. mExtras stays null. mState, mAudioError and the four nested objects must stay non-null
     * afterwards, and the setters do not check this.
     */
    public AudioStatus() {
        mState = State.NOT_INITIALIZED;
        mStateExtras = new AudioStateExtras();
        mAudioPosition = new AudioPosition();
        mAudioError = TuneInAudioError.None;
        mAudioMetadata = new AudioMetadata();
        mAudioAdMetadata = new AudioAdMetadata();
    }

    /************************************************************************************
     * START OF PARCEL MEMBERS
     ************************************************************************************/

    private AudioStatus(Parcel in) {
        // An ordinal outside the enum range throws ArrayIndexOutOfBoundsException here instead of
        // falling back to a default.
        mState = State.values()[in.readInt()];
        // Nested objects are read inline through their CREATORs, with no null marker or class
        // name, to match the direct writeToParcel calls. Each consumes its bytes in turn, so a
        // layout change in any of them moves every field read after it.
        mStateExtras = AudioStateExtras.CREATOR.createFromParcel(in);
        mAudioPosition = AudioPosition.CREATOR.createFromParcel(in);
        // Written below as an ordinal, so fromInt and the enum order must agree.
        mAudioError = TuneInAudioError.fromInt(in.readInt());
        mAudioMetadata = AudioMetadata.CREATOR.createFromParcel(in);
        mAudioAdMetadata = AudioAdMetadata.CREATOR.createFromParcel(in);
        // Booleans go through ParcelableUtil in both directions. Keep the read and write helpers
        // paired, or the byte layout will differ.
        mIsPreset = ParcelableUtil.readBoolean(in);
        mTwitterId = in.readString();
        mDonationUrl = in.readString();
        mDonationText = in.readString();
        mDetailUrl = in.readString();
        // Overwrites the true default set by the public constructor.
        mIsAdEligible = ParcelableUtil.readBoolean(in);
        mGenreId = in.readString();
        mFamilyContent = ParcelableUtil.readBoolean(in);
        mMatureContent = ParcelableUtil.readBoolean(in);
        mContentClassification = in.readString();
        mIsEvent = ParcelableUtil.readBoolean(in);
        mIsOnDemand = ParcelableUtil.readBoolean(in);
        mIsCastable = ParcelableUtil.readBoolean(in);
        // mCustomUrl and mRecordingId come late in the stream even though they are declared early.
        // The write order, not the field declaration order, defines the format.
        mCustomUrl = in.readString();
        mRecordingId = in.readString();
        mNielsenAssetId = in.readString();
        mNielsenProvider = in.readString();
        mCastName = in.readString();
        mIsDownload = ParcelableUtil.readBoolean(in);
        // A null bundle passed to writeBundle reads back as null, so mExtras can be null after
        // unparcelling as well as after construction.
        mExtras = in.readBundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mState and mAudioError must be non-null here, because ordinal() is called on them
        // directly.
        dest.writeInt(mState.ordinal());
        // These calls dereference the nested objects. Setting any of them to null through a setter
        // makes parcelling throw NullPointerException.
        mStateExtras.writeToParcel(dest, flags);
        mAudioPosition.writeToParcel(dest, flags);
        dest.writeInt(mAudioError.ordinal());
        mAudioMetadata.writeToParcel(dest, flags);
        mAudioAdMetadata.writeToParcel(dest, flags);
        ParcelableUtil.writeBoolean(dest, mIsPreset);
        // writeString accepts null and readString returns it, so unset string fields round-trip as
        // null.
        dest.writeString(mTwitterId);
        dest.writeString(mDonationUrl);
        dest.writeString(mDonationText);
        dest.writeString(mDetailUrl);
        ParcelableUtil.writeBoolean(dest, mIsAdEligible);
        dest.writeString(mGenreId);
        ParcelableUtil.writeBoolean(dest, mFamilyContent);
        ParcelableUtil.writeBoolean(dest, mMatureContent);
        dest.writeString(mContentClassification);
        ParcelableUtil.writeBoolean(dest, mIsEvent);
        ParcelableUtil.writeBoolean(dest, mIsOnDemand);
        ParcelableUtil.writeBoolean(dest, mIsCastable);
        dest.writeString(mCustomUrl);
        dest.writeString(mRecordingId);
        dest.writeString(mNielsenAssetId);
        dest.writeString(mNielsenProvider);
        dest.writeString(mCastName);
        ParcelableUtil.writeBoolean(dest, mIsDownload);
        dest.writeBundle(mExtras);
    }

    public static final Creator<AudioStatus> CREATOR = new Creator<AudioStatus>() {
        @Override
        public AudioStatus createFromParcel(Parcel in) {
            return new AudioStatus(in);
        }

        @Override
        public AudioStatus[] newArray(int size) {
            return new AudioStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /************************************************************************************
     * START OF GETTER AND SETTER
     ************************************************************************************/

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    /**
     * Nested getters return the held object itself, not a copy. Changes made through the returned
     * object show up in this status and in its next parcel.
     */
    public AudioStateExtras getStateExtras() {
        return mStateExtras;
    }

    /**
     * Accepts null, but a null value breaks writeToParcel.
     */
    public void setStateExtras(AudioStateExtras stateExtras) {
        mStateExtras = stateExtras;
    }

    public AudioPosition getAudioPosition() {
        return mAudioPosition;
    }

    public void setAudioPosition(AudioPosition position) {
        mAudioPosition = position;
    }

    public TuneInAudioError getAudioError() {
        return mAudioError;
    }

    public void setAudioError(TuneInAudioError audioError) {
        mAudioError = audioError;
    }

    public AudioMetadata getAudioMetadata() {
        return mAudioMetadata;
    }

    public void setAudioMetadata(AudioMetadata audioMetadata) {
        mAudioMetadata = audioMetadata;
    }

    public AudioAdMetadata getAudioAdMetadata() {
        return mAudioAdMetadata;
    }

    public void setAudioAdMetadata(AudioAdMetadata audioAdMetadata) {
        mAudioAdMetadata = audioAdMetadata;
    }

    public String getCustomUrl() {
        return mCustomUrl;
    }

    public void setCustomUrl(String customUrl) {
        mCustomUrl = customUrl;
    }

    public String getRecordingId() {
        return mRecordingId;
    }

    public void setRecordingId(String recordingId) {
        mRecordingId = recordingId;
    }

    public String getTwitterId() {
        return mTwitterId;
    }

    public void setTwitterId(String twitterId) {
        mTwitterId = twitterId;
    }

    public String getDonationUrl() {
        return mDonationUrl;
    }

    public void setDonationUrl(String donationUrl) {
        mDonationUrl = donationUrl;
    }

    public String getDonationText() {
        return mDonationText;
    }

    public void setDonationText(String donationText) {
        mDonationText = donationText;
    }

    public String getDetailUrl() {
        return mDetailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        mDetailUrl = detailUrl;
    }

    /**
     * Returns true if we are tuned to a preset station, otherwise returns false.
     */
    public boolean isPreset() {
        return mIsPreset;
    }

    /**
     * Sets if we are tuned to a preset station.
     * @param isPreset true if we are tuning via presets screen.
     */
    public void setIsPreset(boolean isPreset) {
        this.mIsPreset = isPreset;
    }

    /**
     * Return if the content is eligible for ads
     */
    public boolean isAdEligible() {
        return mIsAdEligible;
    }

    /**
     * Sets if the content is eligible for ads
     */
    public void setIsAdEligible(boolean isAdEligible) {
        mIsAdEligible = isAdEligible;
    }

    /**
     * Return the full genre id
     */
    public String getGenreId() {
        return mGenreId;
    }

    /**
     * Sets the full genre id
     */
    public void setGenreId(String genreId) {
        mGenreId = genreId;
    }

    /**
     * Returns if the content is family friendly
     */
    public boolean isFamilyContent() {
        return mFamilyContent;
    }

    /**
     * Set the content to family friendly
     */
    public void setFamilyContent(boolean familyContent) {
        this.mFamilyContent = familyContent;
    }

    /**
     * Returns if the content is mature
     */
    public boolean isMatureContent() {
        return mMatureContent;
    }

    /**
     * Sets the content to be mature
     */
    public void setMatureContent(boolean matureContent) {
        this.mMatureContent = matureContent;
    }

    /**
     * Returns the content classifications
     */
    public String getContentClassification() {
        return mContentClassification;
    }

    /**
     * Sets the content classifications
     */
    public void setContentClassification(String contentClassification) {
        this.mContentClassification = contentClassification;
    }

    /**
     * Return if the stream is an event
     */
    public boolean isEvent() {
        return mIsEvent;
    }

    /**
     * Sets if the stream is an event
     */
    public void setIsEvent(boolean isEvent) {
        this.mIsEvent = isEvent;
    }

    /**
     * Return if the stream is on demand stream
     */
    public boolean isOnDemand() {
        return mIsOnDemand;
    }

    /**
     * Sets if the stream is on demand
     */
    public void setIsOnDemand(boolean isOnDemand) {
        this.mIsOnDemand = isOnDemand;
    }

    /**
     * Return if the stream is castable
     */
    public boolean isCastable() {
        return mIsCastable;
    }

    /**
     * Set if the stream is castable
     */
    public void setIsCastable(boolean isCastable) {
        this.mIsCastable = isCastable;
    }

    /**
     * Get the AssetId for Nielsen
     */
    public String getNielsenAssetId() {
        return mNielsenAssetId;
    }

    /**
     * Set the AssetId for Nielsen
     */
    public void setNielsenAssetId(String nielsenAssetId) {
        this.mNielsenAssetId = nielsenAssetId;
    }

    /**
     * Get the provider name for Nielsen
     */
    public String getNielsenProvider() {
        return mNielsenProvider;
    }

    /**
     * Set the provider name for Nielsen
     */
    public void setNielsenProvider(String nielsenProvider) {
        this.mNielsenProvider = nielsenProvider;
    }

    /**
     * Get the name for the current cast
     */
    public String getCastName() {
        return mCastName;
    }

    /**
     * Set the name for the current cast
     */
    public void setCastName(String castName) {
        mCastName = castName;
    }

    /**
     * The object that contains any custom extras
     */
    public Bundle getExtras() {
        // May be null. Neither constructor creates a bundle, and a null one survives parcelling.
        return mExtras;
    }

    /**
     * Set the object that contains any custom extras
     */
    public void setExtras(Bundle extras) {
        mExtras = extras;
    }

    /**
     * Return true if the content is downloaded
     */
    public boolean isDownload() {
        return mIsDownload;
    }

    /**
     * Set if the content is downloaded
     */
    public void setIsDownload(boolean isDownload) {
        mIsDownload = isDownload;
    }

    /**
     * Returns if we have something that is tuneable. Right now if we have
     * either an Guide Id or an mCustomURL or a mRecordingId then we can tune to the AudioMetadata.
     */
    public boolean isTuneable() {
        // TextUtils.isEmpty treats null and "" alike. Any one non-empty source is enough: with no
        // tune id and no custom URL, a recording id of "abc" still makes this return true.
        if (TextUtils.isEmpty(GuideItemUtils.getTuneId(mAudioMetadata))
                && TextUtils.isEmpty(mCustomUrl)
                && TextUtils.isEmpty(mRecordingId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "AudioStatus{" +
                "mState=" + mState +
                ", mStateExtras=" + mStateExtras +
                ", mAudioPosition=" + mAudioPosition +
                ", mAudioError=" + mAudioError +
                ", mAudioMetadata=" + mAudioMetadata +
                ", mAudioAdMetadata=" + mAudioAdMetadata +
                ", mCustomUrl='" + mCustomUrl + '\'' +
                ", mRecordingId='" + mRecordingId + '\'' +
                ", mTwitterId='" + mTwitterId + '\'' +
                ", mDonationUrl='" + mDonationUrl + '\'' +
                ", mDonationText='" + mDonationText + '\'' +
                ", mDetailUrl='" + mDetailUrl + '\'' +
                ", mIsPreset=" + mIsPreset +
                ", mIsAdEligible=" + mIsAdEligible +
                ", mGenreId='" + mGenreId + '\'' +
                ", mFamilyContent=" + mFamilyContent +
                ", mMatureContent=" + mMatureContent +
                ", mContentClassification='" + mContentClassification + '\'' +
                ", mIsEvent=" + mIsEvent +
                ", mIsOnDemand=" + mIsOnDemand +
                ", mIsCastable=" + mIsCastable +
                ", mNielsenAssetId='" + mNielsenAssetId + '\'' +
                ", mNielsenProvider='" + mNielsenProvider + '\'' +
                ", mCastName='" + mCastName + '\'' +
                ", mIsDownload='" + mIsDownload + '\'' +
                ", mExtras=" + mExtras +
                '}';
    }
}
