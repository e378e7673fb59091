/*
 * Holds what a tune asks to play (a guide id, a custom URL or a recording id), together with a
 * title, download destination, decryption key, encryption chunk size and download metadata, and
 * carries them between processes as a Parcelable. CREATOR and the private Parcel constructor read
 * the fields in the same order that writeToParcel writes them. equals and hashCode cover every
 * field except the download metadata, and toString hides the decryption key. isValid decides
 * whether the request names anything playable.
 */
package tunein.audio.audioservice.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import tunein.media.uap.DownloadMetadata;

import utility.GuideItemUtils;

/**
 * Parameters used to make a tuning request.
 */
public class TuneRequest implements Parcelable {

    /**
     * Rebuilds requests from parcels through the private constructor; newArray only allocates,
     * leaving every slot null.
     */
    public static final Parcelable.Creator<TuneRequest> CREATOR = new Parcelable.Creator<TuneRequest>() {
        @Override
        public TuneRequest createFromParcel(Parcel in) {
            return new TuneRequest(in);
        }

        @Override
        public TuneRequest[] newArray(int size) {
            return new TuneRequest[size];
        }
    };

    private String mGuideId;
    private String mCustomUrl;
    private String mRecordingId;
    private String mTitle;
    private String mDownloadDestination;
    private String mDecryptionKey;
    private int mEncryptionChunkSize;
    private DownloadMetadata mDownloadMetadata;

    public TuneRequest() {}

    /**
     * Reads must keep the same order and types as writeToParcel; swapping two readString calls
     * would silently put one field's value into another.
     */
    private TuneRequest(Parcel in) {
        mGuideId = in.readString();
        mCustomUrl = in.readString();
        mRecordingId = in.readString();
        mTitle = in.readString();
        mDownloadDestination = in.readString();
        mDecryptionKey = in.readString();
        mEncryptionChunkSize = in.readInt();
        // The class loader of DownloadMetadata is passed so the nested Parcelable can be
        // instantiated; a null metadata written by writeToParcel comes back as null.
        mDownloadMetadata = in.readParcelable(DownloadMetadata.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object o) {
        // Requests match only when they are the same class, share the chunk size and have equal
        // string fields, with two nulls counting as equal; the download metadata is not compared.
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            final TuneRequest that = (TuneRequest) o;

            // The int is compared first, so the string comparisons run only when it already
            // matches.
            result = mEncryptionChunkSize == that.mEncryptionChunkSize;

            if (result) {
                if (mGuideId != null ? !mGuideId.equals(that.mGuideId) : that.mGuideId != null) {
                    return false;
                }
                if (mCustomUrl != null ? !mCustomUrl.equals(that.mCustomUrl) : that.mCustomUrl != null) {
                    return false;
                }
                if (mRecordingId != null ? !mRecordingId.equals(that.mRecordingId) : that.mRecordingId != null) {
                    return false;
                }
                if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) {
                    return false;
                }
                if (mDownloadDestination != null ? !mDownloadDestination.equals(that.mDownloadDestination)
                        : that.mDownloadDestination != null) {
                    return false;
                }
                // The decryption key is the last field checked, so its comparison directly becomes
                // the result.
                result = mDecryptionKey != null ? mDecryptionKey.equals(that.mDecryptionKey) : that.mDecryptionKey == null;
            }
        }
        return result;
    }

    public String getCustomUrl() {
        return mCustomUrl;
    }

    public String getDecryptionKey() {
        return mDecryptionKey;
    }

    public String getDownloadDestination() {
        return mDownloadDestination;
    }

    public DownloadMetadata getDownloadMetadata() {
        return mDownloadMetadata;
    }

    public int getEncryptionChunkSize() {
        return mEncryptionChunkSize;
    }

    public String getGuideId() {
        return mGuideId;
    }

    public String getRecordingId() {
        return mRecordingId;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, using 31 as multiplier and 0 for a null
        // string. For example, all strings null and a chunk size of 5 give 5. Leaving the download
        // metadata out keeps equal requests hashing equally.
        int result = mGuideId != null ? mGuideId.hashCode() : 0;
        result = 31 * result + (mCustomUrl != null ? mCustomUrl.hashCode() : 0);
        result = 31 * result + (mRecordingId != null ? mRecordingId.hashCode() : 0);
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mDownloadDestination != null ? mDownloadDestination.hashCode() : 0);
        result = 31 * result + (mDecryptionKey != null ? mDecryptionKey.hashCode() : 0);
        result = 31 * result + mEncryptionChunkSize;
        return result;
    }

    /**
     * Because && binds tighter than ||, this reads as: custom URL set, or recording id set, or a
     * guide id that is set and not a program by GuideItemUtils.isProgram. A request with only a
     * program guide id is therefore invalid, while the same id plus a custom URL is valid.
     */
    public boolean isValid(){
        return !TextUtils.isEmpty(mCustomUrl) || !TextUtils.isEmpty(mRecordingId)
                || !TextUtils.isEmpty(mGuideId) && !GuideItemUtils.isProgram(mGuideId);
    }

    public void setCustomUrl(final String customUrl) {
        mCustomUrl = customUrl;
    }

    public void setDecryptionKey(final String decryptionKey) {
        mDecryptionKey = decryptionKey;
    }

    public void setDownloadDestination(final String downloadDestination) {
        mDownloadDestination = downloadDestination;
    }

    public void setDownloadMetadata(final DownloadMetadata downloadMetadata) {
        mDownloadMetadata = downloadMetadata;
    }

    public void setEncryptionChunkSize(final int encryptionChunkSize) {
        mEncryptionChunkSize = encryptionChunkSize;
    }

    public void setGuideId(final String guideId) {
        mGuideId = guideId;
    }

    public void setRecordingId(final String recordingId) {
        mRecordingId = recordingId;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    /**
     * A null key prints as null, so whether a key is present stays visible while its value never
     * appears; the download metadata is not printed.
     */
    @Override
    public String toString() {
        // The decryption key is masked since this string ends up in crash logs
        return   "TuneRequest{"
                + "mGuideId='" + mGuideId + '\''
                + ", mCustomUrl='" + mCustomUrl + '\''
                + ", mRecordingId='" + mRecordingId + '\''
                + ", mTitle='" + mTitle + '\''
                + ", mDownloadDestination='" + mDownloadDestination + '\''
                + ", mDecryptionKey='" + (mDecryptionKey != null ? "****" : null) + '\''
                + ", mEncryptionChunkSize='" + mEncryptionChunkSize + '\''
                + '}';
    }

    /**
     * Writes the fields in the order the private constructor reads them, so a new field must be
     * added at the same position in both.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mGuideId);
        dest.writeString(mCustomUrl);
        dest.writeString(mRecordingId);
        dest.writeString(mTitle);
        dest.writeString(mDownloadDestination);
        dest.writeString(mDecryptionKey);
        dest.writeInt(mEncryptionChunkSize);
        dest.writeParcelable(mDownloadMetadata, flags);
    }

}
