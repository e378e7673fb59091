package tunein.activities;

import tunein.fragments.browse.ViewModelFragment;
import tunein.fragments.profile.ProfileFragment;
import tunein.intents.IntentFactory;
import tunein.ui.actvities.ViewModelActivity;

/**
 * The profile screen of a station, program or user: a ProfileFragment built from the launch
 * intent's extras (guide id, token, URL, autoplay).
 */
public class ProfileActivity extends ViewModelActivity {
    private static final String KEY_SHOULD_REFRESH_PROFILES = "should_refresh_profiles";

    @Override
    public ViewModelFragment createFragmentInstance(String guideId, String url) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    protected String getAdScreenName() {
        return "Profile";
    }

    public String getGuideId() {
        return getIntent().getStringExtra(IntentFactory.KEY_GUIDE_ID);
    }

    /** Whether the profile reloads on its next resume. */
    public void setShouldRefreshProfiles(boolean shouldRefresh) {
        getIntent().putExtra(KEY_SHOULD_REFRESH_PROFILES, shouldRefresh);
    }
}
