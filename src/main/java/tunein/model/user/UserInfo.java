/*
 * Carries an account's names, images, guide id, auth token and subscription status. The annotated
 * public fields carry JSON names, while the private fields are set by the full constructor or the
 * setters. getSubscriptionStatus connects the two by building the status from the raw
 * subscriptionString on first use.
 */
package tunein.model.user;

import com.google.gson.annotations.SerializedName;

import tunein.billing.SubscriptionStatus;

public class UserInfo {

    public UserInfo() { }

    public UserInfo(String firstName, String lastName,
                    String username, String displayName,
                    String profileImage, String headerImage, String guideId, SubscriptionStatus subscriptionStatus) {
        mFirstName = firstName;
        mLastName = lastName;
        // username is the JSON-mapped public field, so getUsername returns it whether it was set
        // here or by Gson.
        this.username = username;
        mDisplayname = displayName;
        mProfileImage = profileImage;
        mHeaderImage = headerImage;
        mGuideId = guideId;
        mSubscriptionStatus = subscriptionStatus;
    }

    private String mGuideId;
    private String mFirstName;
    private String mLastName;
    private String mDisplayname;
    private String mProfileImage;
    private String mHeaderImage;
    private OAuthToken mToken;
    private SubscriptionStatus mSubscriptionStatus;

    @SerializedName("Username")
    public String username;

    @SerializedName("SubscriptionKey")
    public String subscriptionKey;

    @SerializedName("SubscriptionStatus")
    public String subscriptionString;

    public OAuthToken getAuthToken() {
        return mToken;
    }

    public String getDisplayName() {
        return mDisplayname;
    }

    public String getGuideId() {
        return mGuideId;
    }

    public String getHeaderImage() {
        return mHeaderImage;
    }

    public String getProfileImage() {
        return mProfileImage;
    }

    public SubscriptionStatus getSubscriptionStatus() {
        // Builds the status from subscriptionString once and caches it. Later changes to
        // subscriptionString are not seen unless setSubscriptionStatus(null) clears the cache
        // first. A null string is still passed to the SubscriptionStatus constructor.
        if (mSubscriptionStatus == null) {
            mSubscriptionStatus = new SubscriptionStatus(subscriptionString);
        }

        return mSubscriptionStatus;
    }

    public String getUsername() {
        return username;
    }

    public void setAuthToken(OAuthToken token) {
        mToken = token;
    }

    public void setSubscriptionStatus(SubscriptionStatus subscriptionStatus) {
        mSubscriptionStatus = subscriptionStatus;
    }
}
