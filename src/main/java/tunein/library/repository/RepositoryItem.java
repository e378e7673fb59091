/*
 * Holds one history entry's guide id, title, subtitle, logo url and last-tuned time as plain
 * mutable fields with no checks, so any of them stays null until it is set.
 */
package tunein.library.repository;

import java.util.Date;

/**
 * One recently played station or show.
 */
public class RepositoryItem {
    private String mGuideId;
    private String mTitle;
    private String mSubtitle;
    private String mLogoUrl;
    /**
     * The setter stores the Date reference it is given and the getter returns that same object, so
     * a caller who changes it changes this item.
     */
    private Date mLastTuned;

    public String getGuideId() {
        return mGuideId;
    }

    public void setGuideId(String guideId) {
        mGuideId = guideId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        mLogoUrl = logoUrl;
    }

    public Date getLastTuned() {
        return mLastTuned;
    }

    public void setLastTuned(Date lastTuned) {
        mLastTuned = lastTuned;
    }
}
