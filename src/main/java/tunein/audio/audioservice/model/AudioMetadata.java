/*
 * Carries primary and secondary guide ids, titles, subtitles and image URLs, plus echo JSON and a
 * record flag, and can cross process boundaries as an Android Parcelable. writeToParcel and the
 * private Parcel constructor write and read the same ten fields in the same order, and CREATOR is
 * what Android calls to rebuild an instance. equals and hashCode use those same ten fields and
 * treat two nulls as equal, so two instances can be compared to detect a change.
 */
package tunein.audio.audioservice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioMetadata implements Parcelable {
    /**
     * Android looks up this public static field by name when unparcelling, so it must keep the
     * name CREATOR.
     */
    public final static Creator<AudioMetadata> CREATOR = new AudioMetadataCreator();

    public String getPrimaryGuideId() {
        return mPrimaryGuideId;
    }

    public void setPrimaryGuideId(String primaryGuideId) {
        mPrimaryGuideId = primaryGuideId;
    }

    /**
     * Every string field starts as null and may stay null; Parcel's writeString and readString
     * carry null through unchanged.
     */
    private String mPrimaryGuideId = null;

    public String getPrimaryTitle() {
        return mPrimaryTitle;
    }

    public void setPrimaryTitle(String primaryTitle) {
        mPrimaryTitle = primaryTitle;
    }

    private String mPrimaryTitle = null;

    public String getPrimarySubtitle() {
        return mPrimarySubtitle;
    }

    public void setPrimarySubtitle(String primarySubtitle) {
        mPrimarySubtitle = primarySubtitle;
    }

    private String mPrimarySubtitle = null;

    public String getPrimaryImageUrl() {
        return mPrimaryImageUrl;
    }

    public void setPrimaryImageUrl(String primaryImageUrl) {
        mPrimaryImageUrl = primaryImageUrl;
    }

    private String mPrimaryImageUrl = null;

    public String getSecondaryGuideId() {
        return mSecondaryGuideId;
    }

    public void setSecondaryGuideId(String secondaryGuideId) {
        mSecondaryGuideId = secondaryGuideId;
    }

    private String mSecondaryGuideId = null;

    public String getSecondaryTitle() {
        return mSecondaryTitle;
    }

    public void setSecondaryTitle(String secondaryTitle) {
        mSecondaryTitle = secondaryTitle;
    }

    private String mSecondaryTitle = null;

    public String getSecondarySubtitle() {
        return mSecondarySubtitle;
    }

    public void setSecondarySubtitle(String secondarySubtitle) {
        mSecondarySubtitle = secondarySubtitle;
    }

    private String mSecondarySubtitle = null;

    public String getSecondaryImageUrl() {
        return mSecondaryImageUrl;
    }

    public void setSecondaryImageUrl(String secondaryImageUrl) {
        mSecondaryImageUrl = secondaryImageUrl;
    }

    private String mSecondaryImageUrl = null;

    public String getEchoJson() {
        return mEchoJson;
    }

    public void setEchoJson(String echoJson) {
        mEchoJson = echoJson;
    }

    private String mEchoJson = null;

    public boolean isCanRecord() {
        return mCanRecord;
    }

    public void setCanRecord(boolean canRecord) {
        mCanRecord = canRecord;
    }

    private boolean mCanRecord = false;
    
    /**
     * Leaves every string null and mCanRecord false.
     */
    public AudioMetadata() {
        
    }
    
    /**
     * Must read the fields in exactly the order writeToParcel writes them: the primary block, the
     * secondary block, the record flag, then the echo JSON. A new field has to go at the same
     * position in both methods.
     */
    private AudioMetadata(Parcel source) {
        mPrimaryGuideId = source.readString();
        mPrimaryTitle = source.readString();
        mPrimarySubtitle = source.readString();
        mPrimaryImageUrl = source.readString();

        mSecondaryGuideId = source.readString();
        mSecondaryTitle = source.readString();
        mSecondarySubtitle = source.readString();
        mSecondaryImageUrl = source.readString();

        // Only the value 1 reads back as true, matching the 1 or 0 written for the flag.
        mCanRecord = (source.readInt() == 1);
        mEchoJson = source.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not consulted, so the output is the same for every flag value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPrimaryGuideId);
        dest.writeString(mPrimaryTitle);
        dest.writeString(mPrimarySubtitle);
        dest.writeString(mPrimaryImageUrl);

        dest.writeString(mSecondaryGuideId);
        dest.writeString(mSecondaryTitle);
        dest.writeString(mSecondarySubtitle);
        dest.writeString(mSecondaryImageUrl);

        dest.writeInt(mCanRecord ? 1 : 0);
        dest.writeString(mEchoJson);
    }

    /**
     * Prints every field, including the full echo JSON text.
     */
    @Override
    public String toString() {
        return "AudioMetadata{" +
                "mPrimaryGuideId='" + mPrimaryGuideId + '\'' +
                ", mPrimaryTitle='" + mPrimaryTitle + '\'' +
                ", mPrimarySubtitle='" + mPrimarySubtitle + '\'' +
                ", mPrimaryImageUrl='" + mPrimaryImageUrl + '\'' +
                ", mSecondaryGuideId='" + mSecondaryGuideId + '\'' +
                ", mSecondaryTitle='" + mSecondaryTitle + '\'' +
                ", mSecondarySubtitle='" + mSecondarySubtitle + '\'' +
                ", mSecondaryImageUrl='" + mSecondaryImageUrl + '\'' +
                ", mEchoJson='" + mEchoJson + '\'' +
                ", mCanRecord=" + mCanRecord +
                '}';
    }

    /**
     * Compares the exact runtime class, so an instance of a subclass never equals an
     * AudioMetadata. Each string field matches when both values are null or both hold equal text.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioMetadata metadata = (AudioMetadata) o;

        if (mCanRecord != metadata.mCanRecord) return false;
        if (mPrimaryGuideId != null ? !mPrimaryGuideId.equals(metadata.mPrimaryGuideId) : metadata.mPrimaryGuideId != null)
            return false;
        if (mPrimaryTitle != null ? !mPrimaryTitle.equals(metadata.mPrimaryTitle) : metadata.mPrimaryTitle != null)
            return false;
        if (mPrimarySubtitle != null ? !mPrimarySubtitle.equals(metadata.mPrimarySubtitle) : metadata.mPrimarySubtitle != null)
            return false;
        if (mPrimaryImageUrl != null ? !mPrimaryImageUrl.equals(metadata.mPrimaryImageUrl) : metadata.mPrimaryImageUrl != null)
            return false;
        if (mSecondaryGuideId != null ? !mSecondaryGuideId.equals(metadata.mSecondaryGuideId) : metadata.mSecondaryGuideId != null)
            return false;
        if (mSecondaryTitle != null ? !mSecondaryTitle.equals(metadata.mSecondaryTitle) : metadata.mSecondaryTitle != null)
            return false;
        if (mSecondarySubtitle != null ? !mSecondarySubtitle.equals(metadata.mSecondarySubtitle) : metadata.mSecondarySubtitle != null)
            return false;
        if (mSecondaryImageUrl != null ? !mSecondaryImageUrl.equals(metadata.mSecondaryImageUrl) : metadata.mSecondaryImageUrl != null)
            return false;
        // Negates the mismatch test, so a true result means the echo JSON values also match.
        return !(mEchoJson != null ? !mEchoJson.equals(metadata.mEchoJson) : metadata.mEchoJson != null);

    }

    /**
     * Combines the same fields as equals, in a fixed order with the usual multiplier of 31,
     * counting null as 0. With every string null, the result is 1 when mCanRecord is true and 0
     * otherwise. Any field added to equals must be added here too, or equal objects could hash
     * differently.
     */
    @Override
    public int hashCode() {
        int result = mPrimaryGuideId != null ? mPrimaryGuideId.hashCode() : 0;
        result = 31 * result + (mPrimaryTitle != null ? mPrimaryTitle.hashCode() : 0);
        result = 31 * result + (mPrimarySubtitle != null ? mPrimarySubtitle.hashCode() : 0);
        result = 31 * result + (mPrimaryImageUrl != null ? mPrimaryImageUrl.hashCode() : 0);
        result = 31 * result + (mSecondaryGuideId != null ? mSecondaryGuideId.hashCode() : 0);
        result = 31 * result + (mSecondaryTitle != null ? mSecondaryTitle.hashCode() : 0);
        result = 31 * result + (mSecondarySubtitle != null ? mSecondarySubtitle.hashCode() : 0);
        result = 31 * result + (mSecondaryImageUrl != null ? mSecondaryImageUrl.hashCode() : 0);
        result = 31 * result + (mEchoJson != null ? mEchoJson.hashCode() : 0);
        result = 31 * result + (mCanRecord ? 1 : 0);
        return result;
    }

    /**
     * Rebuilds single instances through the private Parcel constructor and supplies arrays of the
     * requested size.
     */
    private static class AudioMetadataCreator implements Creator<AudioMetadata> {
        @Override
        public AudioMetadata createFromParcel(Parcel source) {
            return new AudioMetadata(source);
        }

        @Override
        public AudioMetadata[] newArray(int size) {
            return new AudioMetadata[size];
        }
    }
}
