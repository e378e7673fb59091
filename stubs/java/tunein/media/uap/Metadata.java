/**
 * Stand-in for the native audio engine's (UAP) recording metadata: the guide id and titles of the
 * item a recording was made from.
 */
package tunein.media.uap;

public class Metadata {

    private final String mPrimaryGuideId;
    private final String mPrimaryTitle;
    private String mSecondaryTitle;

    public Metadata(String primaryGuideId, String primaryTitle) {
        mPrimaryGuideId = primaryGuideId;
        mPrimaryTitle = primaryTitle;
    }

    public Metadata(String primaryGuideId, String primaryTitle, String secondaryTitle) {
        this(primaryGuideId, primaryTitle);
        mSecondaryTitle = secondaryTitle;
    }

    public String getPrimaryGuideId() {
        return mPrimaryGuideId;
    }

    public String getPrimaryTitle() {
        return mPrimaryTitle;
    }

    public String getSecondaryTitle() {
        return mSecondaryTitle;
    }
}
