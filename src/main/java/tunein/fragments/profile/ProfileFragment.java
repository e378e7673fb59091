/*
 * Shows a profile screen, either the user's own profile or another guide's, as a list of view
 * models with a collapsing header, a banner image and a toolbar chosen by device and orientation.
 * The guide id, token and autoplay flag are read from fragment arguments or the activity intent,
 * then the loader is built either from a network request or from offline storage depending on
 * connectivity. When data arrives, onDataLoaded applies the header, sets up the action bar,
 * reshapes the app bar, informs a listening activity and may auto-play once. onResume registers a
 * connectivity receiver and a download-status listener and decides whether to refresh from changed
 * login, subscription or pending-refresh state; onPause removes both. Download actions and
 * download callbacks meet in a map of pending status cells so the right row is redrawn when a
 * topic finishes or fails.
 */
package tunein.fragments.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tunein.activities.ProfileActivity;
import tunein.adapters.browse.ViewModelAdapter;
import tunein.analytics.AnalyticsConstants;
import tunein.analytics.BroadcastEventReporter;
import tunein.authentication.AccountSettings;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.util.VolleyImageLoader;
import tunein.base.network.util.VolleyImageLoaderImageView;
import tunein.fragments.browse.ViewModelFragment;
import tunein.helpers.LoginEventsHelper;
import tunein.library.R;
import tunein.library.common.DeviceManager;
import tunein.library.common.NetworkSettings;
import tunein.loaders.DownloadsContentPopulator;
import tunein.loaders.OfflineViewModelLoader;
import tunein.loaders.ViewModelLoader;
import tunein.log.LogHelper;
import tunein.model.common.HeaderInfo;
import tunein.model.common.Metadata;
import tunein.model.report.EventReport;
import tunein.model.viewmodels.IViewModel;
import tunein.model.viewmodels.IViewModelButton;
import tunein.model.viewmodels.IViewModelCollection;
import tunein.model.viewmodels.ViewModelUrlGenerator;
import tunein.model.viewmodels.action.BaseViewModelAction;
import tunein.model.viewmodels.action.DeleteDownloadAction;
import tunein.model.viewmodels.action.DownloadAction;
import tunein.model.viewmodels.action.PlayAction;
import tunein.model.viewmodels.action.ShareAction;
import tunein.model.viewmodels.cell.ProfileButtonStrip;
import tunein.model.viewmodels.cell.StatusCell;
import tunein.network.requestfactory.ProfileRequestFactory;
import tunein.offline.OfflineDownloadManager;
import tunein.offline.OfflineMetadataStore;
import tunein.offline.OfflineProgram;
import tunein.offline.OfflineTopic;
import tunein.settings.SubscriptionSettings;
import tunein.ui.helpers.ImageBlurrer;
import tunein.ui.helpers.UIUtils;

/**
 * Plays four listener roles: app bar offset changes keep the collapsed flag, loader callbacks
 * build the loader, list callbacks handle expand/collapse, grow/shrink, item and options-menu
 * clicks, and download callbacks update rows while registered between onResume and onPause.
 */
public class ProfileFragment extends ViewModelFragment implements AppBarLayout.OnOffsetChangedListener,
        LoaderManager.LoaderCallbacks<IViewModelCollection>, ViewModelAdapter.IViewModelScrollListener,
        OfflineDownloadManager.IDownloadStatusListener {

    private static final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * Guide id standing for the user's own profile; setGuideId rewrites any id equal to the
     * account's guide id to this value so both forms load the same profile.
     */
    private static final String PROFILE_GUIDE_ID = "me";
    /**
     * A no-argument Handler binds to the looper of the constructing thread; update posts the
     * header image load through it so the load runs as a later message rather than inside the
     * current call.
     */
    private final Handler mHandler = new Handler();
    private String mTitle;
    private String mToken;

    private AppBarLayout mHeader;
    private VolleyImageLoaderImageView mHeaderImage;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;

    private boolean mAutoPlay;
    /**
     * Set once auto-play fires; saved in onSaveInstanceState and restored in onCreateView so a
     * recreated fragment does not play again.
     */
    private boolean mAlreadyAutoPlayed;
    private boolean mIsMyProfile;
    /**
     * Snapshot of login state; onResume and onActivityResult compare it with the live value to
     * detect a login change and refresh.
     */
    private boolean mIsLoggedIn;
    /**
     * True when the header has a banner URL, from the header or from the offline program; it
     * selects profile_toolbar over alt_toolbar and the toolbar icon color.
     */
    private boolean mHasBannerImage;

    private View mProfileFragment;
    private ActionBar mActionBar;
    private ActionBarActivity mActivity;
    private VolleyImageLoader mImageLoader;
    private ConnectivityReceiver mConnectivityReceiver;

    /**
     * Snapshot taken at construction and compared in onResume; a difference triggers a refresh
     * only inside ProfileActivity.
     */
    private boolean mIsSubscribed = SubscriptionSettings.isSubscribed();
    /**
     * Deferred-refresh flag set by maybeRefresh and onResume and cleared by onRefresh, so one
     * refresh runs on the next resume.
     */
    private boolean mRefreshFragmentOnResume;
    /**
     * Computed once in onAttach from the screen orientation and not updated afterwards.
     */
    private boolean mLandscapeMode;
    /**
     * Starts true and is kept in step by onOffsetChanged; changeHeaderLayoutStyle reads it to
     * restore the header on the next load.
     */
    private boolean mIsCollapsingToolbarCollapsed;
    /**
     * Cells whose download was started from an options menu, keyed by the DownloadAction's guide
     * id; updateStatusCellFromDownloadState removes an entry when that topic completes or fails.
     */
    Map<String, StatusCell> mPendingDownloadStatusCells = new HashMap(); // <Topic ID, StatusCell>

    public ProfileFragment() {
        // Login state is captured at construction so a login that happens before the first resume
        // still counts as a change.
        mIsLoggedIn = AccountSettings.isUserLoggedIn();
        mHasBannerImage = false;
        mIsCollapsingToolbarCollapsed = true;
    }

    /**
     * Looks for the first ProfileButtonStrip; only if its primary button is enabled and carries a
     * PlayAction is playback started with mToken. With no strip, a disabled button or another
     * action, mAlreadyAutoPlayed stays false and the next load tries again.
     */
    private void autoPlay(final IViewModelCollection viewModelCollection) {
        final List<IViewModel> children = viewModelCollection.getViewModels();
        if (children != null) {
            ProfileButtonStrip profileButtonStrip = null;
            for (IViewModel viewModel : children) {
                if (viewModel instanceof ProfileButtonStrip) {
                    profileButtonStrip = (ProfileButtonStrip) viewModel;
                    break;
                }
            }
            if (profileButtonStrip != null) {
                IViewModelButton button = profileButtonStrip.getPrimaryButton();
                if (button != null && button.isEnabled()) {
                    BaseViewModelAction action = button.getAction();
                    if (action instanceof PlayAction) {
                        ((PlayAction) action).autoPlay(mToken);
                        mAlreadyAutoPlayed = true;
                    }
                }
            }
        }
    }

    /**
     * On the home profile the header is shrunk to wrap content when anonymous or in landscape.
     * Inside ProfileActivity on phones, landscape or a previously collapsed header collapses it
     * without animation, otherwise it expands with animation. Tablets in ProfileActivity are left
     * as they are, and nothing happens before the views exist.
     */
    private void changeHeaderLayoutStyle() {
        if (mCollapsingToolbarLayout == null) {
            return;
        }
        if (isMyHomeProfile()) {
            if (isAnonymousMode()) {
                collapseHeader();
            } else if (mLandscapeMode) {
                collapseHeader();
            }
        } else if (isProfileActivity() && !DeviceManager.isTablet(getContext())) {
            if (mLandscapeMode) {
                mHeader.setExpanded(false, false);
            } else if (mIsCollapsingToolbarCollapsed) {
                mHeader.setExpanded(false, false);
            } else {
                mHeader.setExpanded(true, true);
            }
        }
    }

    private void collapseHeader() {
        if (mHeader == null) {
            return;
        }
        // Replacing the params drops any fixed height, so the header takes only its content's
        // height.
        mHeader.setLayoutParams(new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Tablet landscape uses the activity's design_toolbar; otherwise the fragment's
     * profile_toolbar when a banner exists, else alt_toolbar. Because it reads mHasBannerImage,
     * calls before update() sets that flag pick alt_toolbar.
     */
    private Toolbar getOrientationSpecificToolbar() {
        if (isTabletLandscape()) {
            return (Toolbar) mActivity.findViewById(R.id.design_toolbar);
        } else {
            if (mHasBannerImage) {
                return (Toolbar) mProfileFragment.findViewById(R.id.profile_toolbar);
            } else {
                return (Toolbar) mProfileFragment.findViewById(R.id.alt_toolbar);
            }
        }
    }

    /**
     * Only the home profile can be anonymous: not logged in, or logged in with an empty profile
     * image or one ending in "user-logo_d.png". Any other profile returns false.
     */
    private boolean isAnonymousMode() {
        boolean isAnonymousMode = false;
        if (isMyHomeProfile()) {
            boolean loggedIn = AccountSettings.isUserLoggedIn();
            isAnonymousMode = !loggedIn;
            if (loggedIn) {
                String image = AccountSettings.getProfileImage();
                if (TextUtils.isEmpty(image) || image.endsWith("user-logo_d.png")) {
                    isAnonymousMode = true;
                }
            }
        }
        return isAnonymousMode;
    }

    private boolean isAttached() {
        // Guards onRefresh so a reload is never started while the fragment has no activity.
        return getActivity() != null && isAdded();
    }

    private boolean isMyHomeProfile() {
        // The home profile is the own profile shown outside ProfileActivity, for example in a tab
        // of another activity.
        return mIsMyProfile && !isProfileActivity();
    }

    private boolean isProfileActivity() {
        return (mActivity instanceof ProfileActivity);
    }

    private boolean isTabletLandscape() {
        return mLandscapeMode && DeviceManager.isTablet(getContext());
    }

    private void notifyAdapterDataChanged() {
        ViewModelAdapter adapter = getViewModelAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps download, delete and share actions to an analytics label; any other action type, such
     * as play, sends no event. The guide id reported comes from the cell, the item token from the
     * action.
     */
    private void reportTopicOptionsEvent(StatusCell cell, BaseViewModelAction action) {
        if (cell == null || action == null) {
            return;
        }
        AnalyticsConstants.EventLabel eventLabel = null;
        if (action instanceof DownloadAction) {
            eventLabel = AnalyticsConstants.EventLabel.DOWNLOAD;
        } else if (action instanceof DeleteDownloadAction) {
            eventLabel = AnalyticsConstants.EventLabel.DELETE;
        } else if (action instanceof ShareAction) {
            eventLabel = AnalyticsConstants.EventLabel.SHARE;
        }
        if (eventLabel != null) {
            BroadcastEventReporter broadcastEvent = new BroadcastEventReporter();
            broadcastEvent.reportEvent(EventReport.create(AnalyticsConstants.EventCategory.FEATURE,
                    AnalyticsConstants.EventAction.TOPIC_OPTIONS, eventLabel)
                    .withGuideId(cell.mDownloadGuideId)
                    .withItemToken(action.mItemToken));
        }
    }

    /**
     * Missing args or no "guide_id" means the own profile; otherwise guide id, token and autoPlay
     * are read. Since onAttach also calls this with the intent extras, a null extras bundle there
     * resets the fragment to the own profile, while token and autoPlay keep earlier values in that
     * branch.
     */
    private void setGuideId(Bundle args) {
        if (args == null || !args.containsKey("guide_id")) {
            mGuideId = PROFILE_GUIDE_ID;
            mIsMyProfile = true;
        } else {
            mGuideId = args.getString("guide_id", PROFILE_GUIDE_ID);
            mToken = args.getString("token");
            mAutoPlay = args.getBoolean("autoPlay");
            // Either "me" or the account's own guide id counts as the user's profile; the id is
            // then normalized to "me" so the request URL and offline lookups use one key.
            mIsMyProfile = TextUtils.equals(mGuideId, PROFILE_GUIDE_ID) || TextUtils.equals(mGuideId, AccountSettings.getGuideId());
            if (mIsMyProfile) {
                mGuideId = PROFILE_GUIDE_ID;
            }
        }
    }

    private void setTitle(String title) {
        mTitle = title;
    }

    /*
     * Make the status bar transparent
     */
    private void setTransparentStatusBar() {
        // Only on API 21 and above; window flags are changed so the banner can show behind a
        // transparent status bar. Older versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = mActivity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Installs the chosen toolbar as the support action bar. Inside ProfileActivity it shows an up
     * arrow and shows a title only if one is known. If no toolbar is found, mActionBar keeps its
     * previous value.
     */
    private void setupActionBar() {
        Toolbar toolbar = getOrientationSpecificToolbar();
        if (toolbar != null) {
            mActivity.setSupportActionBar(toolbar);
            mActionBar = mActivity.getSupportActionBar();
            if (isProfileActivity()) {
                mActionBar.setDisplayShowHomeEnabled(true);
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setDisplayUseLogoEnabled(false);
                mActionBar.setDisplayShowTitleEnabled(!TextUtils.isEmpty(mTitle));
            }
            if (!TextUtils.isEmpty(mTitle)) {
                mActionBar.setTitle(mTitle);
            }
        }
    }

    private void setupParallaxScrolling(View view) {
        mHeader = (AppBarLayout) view.findViewById(R.id.appbar);
        // The collapsed title is invisible on tablets in landscape and white elsewhere, and the
        // expanded title is always invisible.
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        // 0x00FFFFFF is fully transparent white
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(isTabletLandscape() ? 0x00FFFFFF : Color.WHITE);
        mCollapsingToolbarLayout.setExpandedTitleColor(0x00FFFFFF);
        mHeaderImage = (VolleyImageLoaderImageView) view.findViewById(R.id.header_picture);
    }

    /**
     * Sets the title, then falls back to the offline program's banner when the header has none: an
     * empty header URL with a stored program that has a banner still yields a banner. Outside
     * ProfileActivity the collapsing toolbar is hidden and nothing else changes.
     */
    private void update(HeaderInfo headerInfo) {
        setTitle(headerInfo.getTitle());
        String bannerImageUrl = headerInfo.getToolbarImageUrl();
        final OfflineProgram program = OfflineMetadataStore.getInstance().getProgram(getContext(), mGuideId);
        if (program != null && TextUtils.isEmpty(bannerImageUrl)) {
            bannerImageUrl = program.getBannerUrl();
        }
        mHasBannerImage = !TextUtils.isEmpty(bannerImageUrl);
        // Must follow the mHasBannerImage assignment because the toolbar choice depends on it.
        setupActionBar();
        if (!isProfileActivity()) {
            mCollapsingToolbarLayout.setVisibility(View.GONE);
            return;
        }
        AppBarLayout.LayoutParams layoutParams;
        // Without a banner, alt_toolbar is shown in a wrap-content bar that enters collapsed; on
        // tablets in landscape the collapsing layout is hidden, as design_toolbar is used instead.
        if (!mHasBannerImage) {
            mProfileFragment.findViewById(R.id.profile_toolbar).setVisibility(View.GONE);
            mProfileFragment.findViewById(R.id.alt_toolbar).setVisibility(View.VISIBLE);
            layoutParams = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED);
            if (isTabletLandscape()) {
                mCollapsingToolbarLayout.setVisibility(View.GONE);
            }
        } else {
            mProfileFragment.findViewById(R.id.profile_toolbar).setVisibility(View.VISIBLE);
            mProfileFragment.findViewById(R.id.alt_toolbar).setVisibility(View.GONE);
            // mHasBannerImage is already true here, so this is profile_toolbar, or design_toolbar
            // on tablets in landscape; making it transparent lets the banner show through.
            getOrientationSpecificToolbar().setBackgroundColor(Color.TRANSPARENT);
            // With a banner the bar gets the fixed profile_collapsible_height and scrolls until
            // collapsed, leaving the toolbar pinned.
            layoutParams = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.profile_collapsible_height));
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            // The blurred banner becomes the collapsing layout's background only where blurring is
            // supported; otherwise the header keeps its existing background.
            if (ImageBlurrer.isSupported()) {
                ImageBlurrer imageBlurrer = new ImageBlurrer(mActivity);
                imageBlurrer.blur(bannerImageUrl, new ImageBlurrer.CollapsingToolbarImageBlurrer(mCollapsingToolbarLayout,
                        R.color.profile_header_bg_color));
            }

            // Tablets in landscape keep an opaque status bar, matching onCreateView turning off
            // fitsSystemWindows for that case.
            if (!isTabletLandscape()) {
                setTransparentStatusBar();
            }

            // bannerImageUrl is reassigned above, so it is not effectively final; this copy lets
            // the anonymous Runnable capture it.
            final String imageUrl = bannerImageUrl;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHeaderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The view is tagged with saveForOffline before loading so the loader receives
                    // the flag with the request.
                    mHeaderImage.setTag(tunein.base.R.id.saveForOffline, Boolean.valueOf(true));
                    VolleyImageLoader.loadImageView(mHeaderImage, imageUrl, R.color.profile_header_bg_color);
                }
            });
        }
        // Both branches end here, so the collapsing layout always gets the params chosen above.
        mCollapsingToolbarLayout.setLayoutParams(layoutParams);
    }

    /**
     * Finds the button strip among visible items and refreshes it from the current offline
     * program. If the program is gone, the whole profile is reloaded; with no strip nothing
     * changes.
     */
    private void updateProfileButtonStripForOfflineMode(ViewModelAdapter adapter) {
        // Updating profile button strip for profile you no longer have downloaded
        List<IViewModel> children = adapter.getVisibleItems();
        ProfileButtonStrip profileButtonStrip = null;
        for (IViewModel viewModel : children) {
            if (viewModel instanceof ProfileButtonStrip) {
                profileButtonStrip = (ProfileButtonStrip) viewModel;
                break;
            }
        }
        if (profileButtonStrip != null) {
            OfflineProgram program = OfflineMetadataStore.getInstance().getProgram(getContext(), mGuideId);
            DownloadsContentPopulator.updateProfileButtonStrip(profileButtonStrip, getContext(), program);
            if (program == null) {
                onRefresh();
            }
        }
    }

    /**
     * A cell remembered from a download action wins; otherwise, only if the topic belongs to this
     * profile, all items are scanned for one whose download guide id equals the topic id. A found
     * cell updates its status and button and is redrawn at its visible position.
     */
    private void updateStatusCellFromDownloadState(OfflineTopic topic) {
        ViewModelAdapter adapter = getViewModelAdapter();
        if (adapter != null) {
            StatusCell statusCell = null;
            boolean requiresNotify = false;
            if (mPendingDownloadStatusCells.get(topic.getTopicId()) != null) {
                statusCell = mPendingDownloadStatusCells.get(topic.getTopicId());
                // Removing the entry means each pending cell is updated once, by the first
                // complete or failed callback for its topic.
                mPendingDownloadStatusCells.remove(topic.getTopicId());
                requiresNotify = true;
            } else if (topic.getProgramId().equals(mGuideId) && adapter != null) {
                for (IViewModel viewModel : adapter.getAllItems()) {
                    if (!TextUtils.isEmpty(viewModel.getDownloadGuideId())
                            && viewModel.getDownloadGuideId().equals(topic.getTopicId())) {
                        statusCell = (StatusCell) viewModel;
                        requiresNotify = true;
                        break;
                    }
                }
            }

            if (requiresNotify) {
                statusCell.updateDownloadStatus();
                statusCell.updateDownloadButtonState();
                adapter.notifyItemChanged(adapter.getVisibleItems().indexOf(statusCell));
            }
        }
    }

    @Override
    protected String getAdScreenName() {
        return "Profile";
    }

    /**
     * The own profile shows the favorites no-connection text; other profiles show the profile
     * text.
     */
    @Override
    protected String getNoConnectionText() {
        if (mIsMyProfile) {
            return getResources().getString(R.string.no_connection_text_favorites);
        } else {
            return getResources().getString(R.string.no_connection_text_profile);
        }
    }

    /**
     * The URL is built once from the "Profile" destination, guide id and token, then stored
     * through setUrl; later calls reuse mUrl. If the generator returns null, mUrl stays empty and
     * the request is built with it as is.
     */
    @Override
    protected BaseRequest<IViewModelCollection> getRequest() {
        ProfileRequestFactory requestFactory = new ProfileRequestFactory();
        if (TextUtils.isEmpty(mUrl)) {
            final ViewModelUrlGenerator payloadGenerator = new ViewModelUrlGenerator("Profile", mGuideId, mToken, null);
            final Uri url = payloadGenerator.constructUrlFromDestinationInfo();
            if (url != null) {
                setUrl(url.toString());
            }
        }
        return requestFactory.buildProfileRequest(mUrl, mIsMyProfile);
    }

    @Override
    public void maybeRefresh(String guideId) {
        // The home profile refreshes for any guide id; another profile only when the id equals its
        // own. The refresh waits for onResume.
        if (isMyHomeProfile() || mGuideId.equals(guideId)) {
            mRefreshFragmentOnResume = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean checkForUpdate = requestCode == 347;
        boolean isLoginRequest = requestCode == LoginEventsHelper.REQUEST_CODE_LOGIN;
        boolean isSignUpRequest = requestCode == 22;
        boolean isUpgradeRequest = requestCode == 1;
        // On success: request 347 refreshes only when the result reports didUpdate. Login and
        // upgrade hide the home profile until onDataLoaded shows it, update the login snapshot and
        // refresh; request 22 only refreshes.
        if (resultCode == Activity.RESULT_OK) {
            if (checkForUpdate && data.getBooleanExtra("didUpdate", false)) {
                onRefresh();
            } else if (isLoginRequest || isUpgradeRequest || isSignUpRequest) {
                if (isLoginRequest || isUpgradeRequest) {
                    if (mIsMyProfile && !isProfileActivity()) {
                        mProfileFragment.setVisibility(View.GONE);
                    }
                    mIsLoggedIn = AccountSettings.isUserLoggedIn();
                }
                onRefresh();
            }
        } else if (mIsLoggedIn != AccountSettings.isUserLoggedIn()) {
            mIsLoggedIn = AccountSettings.isUserLoggedIn();
            onRefresh();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ActionBarActivity because toolbars are installed through
        // setSupportActionBar.
        mActivity = (ActionBarActivity) activity;

        mLandscapeMode = !DeviceManager.isScreenInPortraitMode(mActivity);
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            Bundle args = intent.getExtras();
            setGuideId(args);
            if (args != null) {
                // A guide_URL extra sets mUrl directly, so getRequest skips building a URL from
                // the guide id.
                setUrl(args.getString("guide_URL"));
            }
        }
        mImageLoader = VolleyImageLoader.getInstance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * With internet a request-based loader is used, otherwise a loader that reads stored offline
     * content; both receive the guide id to load.
     */
    @Override
    public Loader<IViewModelCollection> onCreateLoader(int id, Bundle args) {
        if (NetworkSettings.haveInternet()) {
            mLoader = new ViewModelLoader(getActivity(), getRequest());
        } else {
            mLoader = new OfflineViewModelLoader(getActivity());
        }
        mLoader.setGuideId(mGuideId);

        return mLoader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        LogHelper.d("ProfileFragment", "has banner image" + mHasBannerImage);
        // Icons use the primary color over a banner and the accent color over the plain
        // alt_toolbar.
        if (mHasBannerImage) {
            UIUtils.setToolbarIconColor(R.color.primary, getOrientationSpecificToolbar(), this.getContext());
        } else {
            UIUtils.setToolbarIconColor(R.color.accent, getOrientationSpecificToolbar(), this.getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mProfileFragment = inflater.inflate(R.layout.fragment_profile, container, false);
        setupParallaxScrolling(mProfileFragment);
        // Tablets in landscape keep an opaque status bar, so the app bar must not pad itself for
        // system windows.
        if (isTabletLandscape()) {
            mProfileFragment.findViewById(R.id.appbar).setFitsSystemWindows(false);
        }
        if (savedInstanceState != null) {
            mAlreadyAutoPlayed = savedInstanceState.getBoolean("already_auto_played");
        }
        return mProfileFragment;
    }

    /**
     * Null or unloaded collections are ignored. The header is applied before
     * changeHeaderLayoutStyle so the final layout params win, and before the listener call so
     * mTitle is current. Auto-play runs once, and a home profile hidden after login is shown
     * again.
     */
    @Override
    protected void onDataLoaded(IViewModelCollection viewModelCollection) {
        if (viewModelCollection == null || !viewModelCollection.isLoaded()) {
            return;
        }
        update(viewModelCollection.getHeader());
        changeHeaderLayoutStyle();
        if (mActivity instanceof IProfileFragmentListener) {
            ((IProfileFragmentListener) mActivity).onProfileLoaded(mGuideId, mTitle, viewModelCollection.getMetadata());
        }

        if (mAutoPlay && !mAlreadyAutoPlayed) {
            autoPlay(viewModelCollection);
        }

        if (mIsMyProfile && !isProfileActivity()) {
            mProfileFragment.setVisibility(View.VISIBLE);
            mProfileFragment.requestLayout();
        }
    }

    @Override
    public void onDestroyView() {
        // Tells the activity the profile is no longer in offline mode when its views go away.
        if (mActivity instanceof IProfileFragmentListener) {
            ((IProfileFragmentListener) mActivity).onProfileOfflineModeChanged(false);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here; receiver registration and toolbar setup need an attached activity.
        mActivity = null;
    }

    /**
     * Any download state change redraws the whole list, since it does not say which rows changed.
     */
    @Override
    public void onDownloadStateChanged() {
        ViewModelAdapter adapter = getViewModelAdapter();
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * On the home profile any finished topic reloads everything. Elsewhere, while topics remain
     * (e.g. 3 of 5 done) only that topic's row changes; when the last one finishes (5 of 5) the
     * profile reloads.
     */
    @Override
    public void onDownloadTopicComplete(OfflineTopic topic, OfflineProgram program) {
        if (isMyHomeProfile()) {
            onRefresh();
        } else {
            if (program.getTopicCount() != program.getCompleteTopicCount()) {
                updateStatusCellFromDownloadState(topic);
            } else {
                onRefresh();
            }
        }
    }

    @Override
    public void onDownloadTopicFailed(OfflineTopic topic, OfflineProgram program) {
        // A failed topic only updates its row, leaving the rest of the list as it is.
        updateStatusCellFromDownloadState(topic);
    }

    /**
     * Shows or hides the views sharing the reference id, then redraws the list; a null reference
     * id just redraws.
     */
    @Override
    public void onExpandCollapseItemClick(String itemId, String referenceId, boolean isExpanded) {
        ViewModelAdapter adapter = getViewModelAdapter();
        if (referenceId != null) {
            adapter.showHideViews(referenceId, isExpanded);
        }
        notifyAdapterDataChanged();
    }

    @Override
    public void onGrowShrinkItemClick(String itemId, String referenceId, boolean isGrown) {
        ViewModelAdapter adapter = getViewModelAdapter();
        if (referenceId != null) {
            adapter.growShrinkViews(referenceId, isGrown);
        }
        notifyAdapterDataChanged();
    }

    @Override
    public void onItemClick(String itemGuideId) {
        notifyAdapterDataChanged();
    }

    /**
     * An offset of 0 means fully expanded; any other value, such as -10 during a partial scroll,
     * counts as collapsed.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (appBarLayout == null) {
            return;
        }
        boolean isCollapsed = verticalOffset != 0;

        if (mIsCollapsingToolbarCollapsed != isCollapsed) {
            mIsCollapsingToolbarCollapsed = isCollapsed;
        }
    }

    /**
     * The status cell is the first item with the action's parent reference id. Downloads are
     * remembered until their status arrives. An offline delete reloads if the program is gone,
     * else hides the row and updates the strip; an online delete refreshes the row. Every action
     * is then reported.
     */
    @Override
    public void onOptionsMenuItemClick(final BaseViewModelAction action) {
        final ViewModelAdapter adapter = getViewModelAdapter();
        StatusCell statusCell = null;
        List<? extends IViewModel> itemsList = adapter.getItemsByReferenceId(action.getParentCellReferenceId());
        statusCell = (StatusCell) itemsList.get(0);

        if (action instanceof DownloadAction) {
            DownloadAction downloadAction = (DownloadAction) action;
            mPendingDownloadStatusCells.put(downloadAction.mGuideId, statusCell);
        } else if (action instanceof DeleteDownloadAction) {
            if (!NetworkSettings.haveInternet()) {
                OfflineProgram program = OfflineDownloadManager.getInstance().getProgram(mGuideId);
                if (program == null) {
                    // Program was fully deleted
                    onRefresh();
                } else {
                    // The index is read before hiding because, once the visible list is rebuilt,
                    // the cell is no longer in it.
                    int index = adapter.getVisibleItems().indexOf(statusCell);
                    statusCell.setVisible(false);
                    adapter.updateVisibleItemsItemsList();
                    adapter.notifyItemRemoved(index);

                    updateProfileButtonStripForOfflineMode(adapter);
                }
            } else {
                statusCell.updateDownloadStatus();
                adapter.notifyItemChanged(adapter.getVisibleItems().indexOf(statusCell));
            }
        }
        reportTopicOptionsEvent(statusCell, action);
    }

    @Override
    public void onPause() {
        // Undoes onResume's registration; the receiver object is kept and reused on the next
        // resume.
        if (mConnectivityReceiver != null) {
            mActivity.unregisterReceiver(mConnectivityReceiver);
        }
        OfflineDownloadManager.getInstance().removeDownloadStatusListener(this);
        super.onPause();
    }

    /**
     * Runs only while attached; clears the deferred flag and tells ProfileActivity no profile
     * refresh is pending.
     */
    @Override
    public void onRefresh() {
        if (isAttached()) {
            super.onRefresh();
            mRefreshFragmentOnResume = false;
            if (isProfileActivity()) {
                ((ProfileActivity) mActivity).setShouldRefreshProfiles(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on every resume and unregistered on every pause, so it
        // listens only while the screen is in front.
        if (mConnectivityReceiver == null) {
            mConnectivityReceiver = new ConnectivityReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mActivity.registerReceiver(mConnectivityReceiver, intentFilter);

        boolean isSubscribed = SubscriptionSettings.isSubscribed();
        boolean isSubscriptionChanged = (mIsSubscribed != isSubscribed);
        // Inside ProfileActivity a subscription change or the should_refresh_profiles extra
        // schedules a refresh; elsewhere a subscription change only updates the snapshot.
        if (isProfileActivity()) {
            Intent intent = mActivity.getIntent();
            if (isSubscriptionChanged || intent.getBooleanExtra("should_refresh_profiles", false)) {
                mRefreshFragmentOnResume = true;
            }
        }
        mIsSubscribed = isSubscribed;

        boolean isUserLoggedIn = AccountSettings.isUserLoggedIn();
        boolean isLoginStateChanged = (mIsLoggedIn != isUserLoggedIn);
        if (isLoginStateChanged) {
            mRefreshFragmentOnResume = true;
        }

        mIsLoggedIn = isUserLoggedIn;
        // The download listener is added before any refresh so callbacks during the reload are not
        // missed.
        OfflineDownloadManager.getInstance().addDownloadStatusListener(this);

        if (mRefreshFragmentOnResume) {
            onRefresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the auto-play guard across recreation; onCreateView reads it back.
        outState.putBoolean("already_auto_played", mAlreadyAutoPlayed);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // mHeader comes from onCreateView, so offset tracking is active only between start and
        // stop.
        mHeader.addOnOffsetChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHeader.removeOnOffsetChangedListener(this);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Fragment arguments are parsed here; onAttach may parse the activity's intent extras
        // afterwards.
        setGuideId(args);
    }

    /**
     * Implemented by a host activity that wants the loaded profile's id, title and metadata and
     * the offline-mode state.
     */
    public interface IProfileFragmentListener {
        void onProfileLoaded(String guide_id, String title, Metadata metadata);

        void onProfileOfflineModeChanged(boolean offline);
    }

    /**
     * On each connectivity broadcast, tells a listening activity whether the device is now
     * offline; the fragment itself does not reload here.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean offline = !NetworkSettings.haveInternet();
            if (mActivity instanceof IProfileFragmentListener) {
                ((IProfileFragmentListener) mActivity).onProfileOfflineModeChanged(offline);
            }
        }
    }
}
