/*
 * A catalog folder row. Its guide id, image URL, image key and follow and profile flags are fixed
 * at construction, while a provider may be attached later. getView reuses or inflates a
 * list_item_audio layout and picks a logo only after enableImageKey was called. It then fills the
 * title and description and hides the follow button.
 */
package tunein.library.opml;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tunein.library.R;
import tunein.player.TuneInGuideCategory;

import utility.ListViewEx;
import utility.LogoLinearLayout;

/**
 * A row that opens another catalog level: from its URL, or from a provider when one is set. It
 * shows a picture only once enableImageKey was called: the one its image key names, else its
 * image.
 */
public class OpmlItemFolder extends OpmlTwoTextUrlItem {
    private final String mGuideId;
    private final String mImageUrl;
    private final String mImageKey;
    /**
     * Stays false until enableImageKey is called, and while it is false getView passes a null logo
     * URL.
     */
    private boolean mImageKeyEnabled;
    private final boolean mCanFollow;
    private final boolean mIsFollowing;
    private final boolean mHasProfile;
    /**
     * Unlike the other fields this is not final, so a provider can be attached after construction.
     */
    private OpmlCatalogProvider mOpmlCatalogProvider;

    public OpmlItemFolder(TuneInGuideCategory opmlType, String name, String description, String url,
                          String guideId, String imageUrl, String imageKey) {
        // In this short form the row can't be followed, isn't followed and has no profile.
        this(opmlType, name, description, url, guideId, imageUrl, imageKey, false, false, false);
    }

    public OpmlItemFolder(TuneInGuideCategory opmlType, String name, String description, String url,
                          String guideId, String imageUrl, String imageKey,
                          boolean canFollow, boolean isFollowing, boolean hasProfile) {
        super(name, description, url);
        setOpmlType(opmlType);
        mGuideId = guideId;
        mImageUrl = imageUrl;
        mImageKey = imageKey;
        mCanFollow = canFollow;
        mIsFollowing = isFollowing;
        mHasProfile = hasProfile;
    }

    @Override
    public boolean canFollow() {
        return mCanFollow;
    }

    @Override
    public String getGuideId() {
        return mGuideId;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public OpmlCatalogProvider getOpmlCatalogProvider() {
        return mOpmlCatalogProvider;
    }

    public void setOpmlCatalogProvider(OpmlCatalogProvider provider) {
        mOpmlCatalogProvider = provider;
    }

    public void enableImageKey() {
        mImageKeyEnabled = true;
    }

    @Override
    public int getType() {
        return viewTypeFolder;
    }

    @Override
    public boolean hasProfile() {
        return mHasProfile;
    }

    @Override
    public boolean isFollowing() {
        return mIsFollowing;
    }

    @Override
    public View getView(View view, ViewGroup parent) {
        // A recycled view is cast directly, since ListView hands back only views of this row's
        // view type, viewTypeFolder.
        LogoLinearLayout result = (LogoLinearLayout) view;
        if (result == null) {
            Context context = ListViewEx.detectThemeContext(parent);
            if (context == null) {
                // Without a theme context no view can be inflated, so null is returned.
                return null;
            }
            result = (LogoLinearLayout) LayoutInflater.from(context).inflate(R.layout.list_item_audio, null);
        }

        String logoUrl = null;
        if (mImageKeyEnabled) {
            // The key wins when it is non-empty. With an empty or null key the image URL is used,
            // and that may itself be null.
            logoUrl = TextUtils.isEmpty(mImageKey) ? mImageUrl : mImageKey;
        }
        // The guide id and logo reach the layout before updateLogo runs, after the texts are set.
        result.configure(mGuideId, logoUrl);
        ((TextView) result.findViewById(R.id.text1)).setText(name);
        TextView subtitle = (TextView) result.findViewById(R.id.text2);
        subtitle.setText(mDescription);
        // An empty or null description hides the second line rather than leaving a blank gap.
        subtitle.setVisibility(TextUtils.isEmpty(mDescription) ? View.GONE : View.VISIBLE);
        result.updateLogo();

        View followLayout = result.findViewById(R.id.follow_button);
        if (followLayout != null) {
            // Folder rows never show the follow button, whatever canFollow returns. The null check
            // covers layouts without one.
            followLayout.setVisibility(View.GONE);
        }
        return result;
    }
}
