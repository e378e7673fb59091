/*
 * Holds the four display strings of one recently played entry and makes them Parcelable.
 * RecentsController fills it from a cursor, or puts it in an Intent extra for RecentsSaveService.
 */
package tunein.recents;

import android.os.Parcel;
import android.os.Parcelable;

public class RecentItem implements Parcelable {
    /**
     * The Parcelable contract needs this to rebuild instances; it hands off to the Parcel
     * constructor.
     */
    public static final Creator<RecentItem> CREATOR = new Creator<RecentItem>() {
        @Override
        public RecentItem createFromParcel(Parcel source) {
            return new RecentItem(source);
        }

        @Override
        public RecentItem[] newArray(int size) {
            return new RecentItem[size];
        }
    };

    private String mGuideId;
    private String mLogoUrl;
    private String mSubtitle;
    private String mTitle;

    public RecentItem() {
    }

    /**
     * Reads the strings in the same order writeToParcel writes them; changing the order on either
     * side would swap fields.
     */
    public RecentItem(Parcel src) {
        mGuideId = src.readString();
        mLogoUrl = src.readString();
        mSubtitle = src.readString();
        mTitle = src.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public String getGuideId() {
        return mGuideId;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setGuideId(String guideId) {
        mGuideId = guideId;
    }

    public void setLogoUrl(String logoUrl) {
        mLogoUrl = logoUrl;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGuideId);
        dest.writeString(mLogoUrl);
        dest.writeString(mSubtitle);
        dest.writeString(mTitle);
    }
}
