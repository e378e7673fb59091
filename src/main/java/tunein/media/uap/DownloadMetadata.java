/*
 * Parcelable value holding eight strings about a downloaded program and its topic, so it can be
 * passed between Android components. Primary fields come from an OfflineProgram and secondary
 * fields from an OfflineTopic, or they are rebuilt from a Parcel. writeToParcel and the Parcel
 * constructor must read and write the fields in the same order. Getters only read the fields, and
 * no setters exist.
 */
package tunein.media.uap;

import android.os.Parcel;
import android.os.Parcelable;

import tunein.offline.OfflineProgram;
import tunein.offline.OfflineTopic;

/**
 * Metadata about a downloaded program and its topic.
 */
public class DownloadMetadata implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances: createFromParcel hands the Parcel to the
     * protected constructor, and newArray allocates a typed array of the requested size.
     */
    public static final Creator<DownloadMetadata> CREATOR = new Creator<DownloadMetadata>() {
        @Override
        public DownloadMetadata createFromParcel(Parcel in) {
            return new DownloadMetadata(in);
        }

        @Override
        public DownloadMetadata[] newArray(int size) {
            return new DownloadMetadata[size];
        }
    };

    private String mPrimaryGuideId;
    private String mPrimaryTitle;
    private String mPrimarySubtitle;
    private String mPrimaryImageUrl;
    private String mSecondaryGuideId;
    private String mSecondaryTitle;
    private String mSecondarySubtitle;
    private String mSecondaryImageUrl;

    /**
     * Reads the eight strings in exactly the order writeToParcel writes them. Inserting or
     * reordering a field on one side only would shift every later value into the wrong field.
     */
    protected DownloadMetadata(Parcel in) {
        mPrimaryGuideId = in.readString();
        mPrimaryTitle = in.readString();
        mPrimarySubtitle = in.readString();
        mPrimaryImageUrl = in.readString();
        mSecondaryGuideId = in.readString();
        mSecondaryTitle = in.readString();
        mSecondarySubtitle = in.readString();
        mSecondaryImageUrl = in.readString();
    }

    /**
     * Guide id, title and subtitle are split between program and topic, but both image URLs come
     * from program.getLogoUrl(), so the secondary image always equals the primary one. Both
     * arguments are dereferenced directly and must be non-null.
     */
    public DownloadMetadata(OfflineProgram program, OfflineTopic topic) {
        mPrimaryGuideId = program.getProgramId();
        mPrimaryTitle = program.getTitle();
        mPrimarySubtitle = program.getSubtitle();
        mPrimaryImageUrl = program.getLogoUrl();
        mSecondaryGuideId = topic.getTopicId();
        mSecondaryTitle = topic.getTitle();
        mSecondarySubtitle = topic.getSubtitle();
        mSecondaryImageUrl = program.getLogoUrl();
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override public int describeContents() {
        return 0;
    }

    public final String getPrimaryGuideId() {
        return mPrimaryGuideId;
    }

    public final String getPrimaryImageUrl() {
        return mPrimaryImageUrl;
    }

    public final String getPrimarySubtitle() {
        return mPrimarySubtitle;
    }

    public final String getPrimaryTitle() {
        return mPrimaryTitle;
    }

    public final String getSecondaryGuideId() {
        return mSecondaryGuideId;
    }

    public final String getSecondaryImageUrl() {
        return mSecondaryImageUrl;
    }

    public final String getSecondarySubtitle() {
        return mSecondarySubtitle;
    }

    public final String getSecondaryTitle() {
        return mSecondaryTitle;
    }

    @Override public String toString() {
        return "Metadata{" +
                "mPrimaryGuideId='" + mPrimaryGuideId + '\'' +
                ", mPrimaryTitle='" + mPrimaryTitle + '\'' +
                ", mPrimarySubtitle='" + mPrimarySubtitle + '\'' +
                ", mPrimaryImageUrl='" + mPrimaryImageUrl + '\'' +
                ", mSecondaryGuideId='" + mSecondaryGuideId + '\'' +
                ", mSecondaryTitle='" + mSecondaryTitle + '\'' +
                ", mSecondarySubtitle='" + mSecondarySubtitle + '\'' +
                ", mSecondaryImageUrl='" + mSecondaryImageUrl + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor. Null strings are
        // handled by Parcel.writeString and come back as null.
        dest.writeString(mPrimaryGuideId);
        dest.writeString(mPrimaryTitle);
        dest.writeString(mPrimarySubtitle);
        dest.writeString(mPrimaryImageUrl);
        dest.writeString(mSecondaryGuideId);
        dest.writeString(mSecondaryTitle);
        dest.writeString(mSecondarySubtitle);
        dest.writeString(mSecondaryImageUrl);
    }
}
