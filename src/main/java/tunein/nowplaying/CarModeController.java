/*
 * Drives the car-mode now-playing screen. The controller keeps the root view and one adapter, and
 * every onNowPlayingState call pushes the new state into that adapter. The adapter first runs the
 * base adaptation. It then chooses one of four display modes, loading, status, metadata or
 * default, in that priority order, and shows or hides groups of views for that mode.
 * CarModeNowPlayingChrome supplies the view IDs the base adapter works with, which mix car-mode
 * IDs and mini-player IDs.
 */
package tunein.nowplaying;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.player.TuneInAudioState;

import utility.ViewHolder;

public class CarModeController extends NowPlayingController {
  // ////////////////////////////////////////////////////////////////////////////////////////////
  // Constants
  // ////////////////////////////////////////////////////////////////////////////////////////////
  private static final String LOG_TAG = CarModeController.class.getSimpleName();

  // ////////////////////////////////////////////////////////////////////////////////////////////
  // Lifetime
  // ////////////////////////////////////////////////////////////////////////////////////////////

  private NowPlayingViewAdapter mViewAdapter = null;
  /**
   * The layout that the adapter rewrites on each state update.
   */
  private View mRootView = null;

  public CarModeController(
      final Context context,
      final View rootView) {

    mRootView = rootView;
    mRootView.setTag(null);

    // One adapter is built here with the app-wide now-playing context and the car-mode chrome, and
    // it is reused for every later state.
    mViewAdapter = new CarModeViewAdapter(
        context,
        TuneIn.get().getNowPlayingAppContext(),
        new CarModeNowPlayingChrome());
  }

  // ////////////////////////////////////////////////////////////////////////////////////////////
  // Overrides
  // ////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void onNowPlayingState(final NowPlayingAppState state) {
    // Each state update re-adapts the whole root view, not only the parts that changed.
    mViewAdapter.adaptView(mRootView, state);
  }

  // ////////////////////////////////////////////////////////////////////////////////////////////
  // Private class
  // ////////////////////////////////////////////////////////////////////////////////////////////
  private static class CarModeNowPlayingChrome extends NowPlayingChrome {
    /**
     * The set of view IDs the base adapter treats as belonging to this chrome.
     */
    private int[] ALL_VIEW_IDS = new int[] {
        R.id.carModeHeader,
        R.id.carModeHeaderTextIcon,
        R.id.carModeHeaderTitleText,
        R.id.carModeHeaderSubTitleText,
        R.id.carModeHeaderTextIcon,
        R.id.carModeLogoHolder,
        R.id.carModePlayIcon,
        R.id.carmnode_loading_text,
        R.id.carmode_loading,
        R.id.mini_player_connecting,
        R.id.mini_player_song_title,
        R.id.mini_player_station_title,
        R.id.mini_player_status_wrapper,
        R.id.mini_player_status,
        R.id.mini_player_waiting
    };

    /**
     * Only the play icon and the header are buttons, and getButtonViewIds returns this same array
     * whatever forPlayer is.
     */
    private int[] BUTTON_VIEW_IDS = new int[] {
        R.id.carModePlayIcon,
        R.id.carModeHeader
    };

    @Override
    public int[] getAllViewIds() {
      return ALL_VIEW_IDS;
    }

    @Override
    public int getButtonViewIdPlayStop() {
      return R.id.carModePlayIcon;
    }

    @Override
    public int[] getButtonViewIds(final boolean forPlayer) {
      return BUTTON_VIEW_IDS;
    }

    /**
     * Only the play/stop button has a container, the header. Any other ID yields 0.
     */
    @Override
    public int getContainerViewId(final int buttonViewId) {
      int result = 0;
      if (buttonViewId == getButtonViewIdPlayStop()) {
        result = R.id.carModeHeader;
      }
      return result;
    }

    @Override
    public int getViewIdConnecting() {
      return R.id.mini_player_connecting;
    }

    @Override
    public int getViewIdError() {
      return R.id.mini_player_error;
    }

    @Override
    public int getViewIdLoading() {
      return R.id.carmnode_loading_text;
    }

    @Override
    public int getViewIdLoadingWrapper() {
      return R.id.carmode_loading;
    }

    @Override
    public int getViewIdMetadataTitle() {
      return R.id.carModeHeaderSubTitleText;
    }

    @Override
    public int getViewIdMetadataTitleSecondary() {
      return R.id.carModeHeaderTitleText;
    }

    @Override
    public int getViewIdStatus() {
      return R.id.mini_player_status;
    }

    /**
     * This is the same ID that getStatusViewIds also lists directly, so that array carries it
     * twice.
     */
    @Override
    public int getViewIdStatusWrapper() {
      return R.id.carModeStatusWrapper;
    }

    @Override
    public int getViewIdWaiting() {
      return R.id.mini_player_waiting;
    }
  }

  private static class CarModeViewAdapter extends NowPlayingViewAdapter {
    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    // ////////////////////////////////////////////////////////////////////////////////////////////
    private static final int DISPLAY_MODE_DEFAULT = 0;
    /**
     * Values chosen by getCurrentDisplayMode and used only by the switch in adaptView.
     */
    private static final int DISPLAY_MODE_LOADING = 1;
    private static final int DISPLAY_MODE_STATUS = 2;
    private static final int DISPLAY_MODE_METADATA = 3;

    /**
     * Views shown together while a stream is being requested. Every mode except default hides them
     * with GONE.
     */
    private static final int[] LOADING_VIEW_IDS = new int[] {
        R.id.carmode_logo,
        R.id.carmode_loading,
        R.id.carmnode_loading_text,
        R.id.carModeLogoHolder
    };

    /**
     * Title views that are shown or hidden as a group. carModeHeaderTextIcon is also in the status
     * group, so the order of the setViewsVisibility calls decides its final state.
     */
    private static final int[] TITLE_VIEW_IDS = new int[] {
        R.id.carModeHeaderTitleText,
        R.id.carModeHeaderSubTitleText,
        R.id.carModeHeaderTextIcon,
        R.id.carModeTitleTextGroup
    };

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    // ////////////////////////////////////////////////////////////////////////////////////////////
    private TuneInAudioStateHelper mAudioStateHelper = new TuneInAudioStateHelper();

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Lifetime
    // ////////////////////////////////////////////////////////////////////////////////////////////
    public CarModeViewAdapter(
        final Context context,
        final NowPlayingAppContext appContext,
        final INowPlayingChrome chrome) {
      super(context, appContext, chrome);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Overrides
    // ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void adaptViewAudioInfoTitle(final ViewHolder viewHolder, final INowPlayingAudioInfo audioInfo) {
      // The base class fills in the titles first, and this method then overrides only the primary
      // title.
      super.adaptViewAudioInfoTitle(viewHolder, audioInfo);

      // The cast assumes every audio info passed here is a NowPlayingAppState.
      final NowPlayingAppState appState = (NowPlayingAppState) audioInfo;
      final TuneInAudioState tuneInAudioState = appState.getTuneInAudioState();

      // If we're paused, override the primary metadata with the secondary metadata
      if (mAudioStateHelper.isAny(tuneInAudioState, new TuneInAudioState[] {TuneInAudioState.Paused})) {
        // While paused, the primary title view shows the secondary title instead. The view may be
        // missing from the layout, hence the null check.
        final TextView metadataPrimaryTextView = viewHolder.getTextView(mChrome.getViewIdMetadataTitle());
        if (metadataPrimaryTextView != null) {
          final String secondaryAudioTitle = appState.getSecondaryAudioTitle();
          metadataPrimaryTextView.setText(secondaryAudioTitle);
        }
      }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Private methods
    // ////////////////////////////////////////////////////////////////////////////////////////////
    private void adaptViewForDisplayModeCommon(final ViewHolder viewHolder, final NowPlayingAppState appState) {
      // Runs before every mode-specific step, so the header is visible in all four modes.
      setViewVisibility(viewHolder, R.id.carModeHeader, true);
    }

    /**
     * Only turns the logo holder on and leaves the other groups as the base adaptation set them.
     */
    private void adaptViewForDisplayModeDefault(final ViewHolder viewHolder, final NowPlayingAppState appState) {
      setViewVisibility(viewHolder, R.id.carModeLogoHolder, true);
    }

    private void adaptViewForDisplayModeLoading(final ViewHolder viewHolder, final NowPlayingAppState appState) {
      final int[] statusViewIds = getStatusViewIds();
      setViewsVisibility(viewHolder, statusViewIds, false, View.GONE);
      // Titles are hidden with INVISIBLE rather than GONE, so they keep their layout space.
      setViewsVisibility(viewHolder, TITLE_VIEW_IDS, false, View.INVISIBLE);
      setViewsVisibility(viewHolder, LOADING_VIEW_IDS, true, View.GONE);
    }

    private void adaptViewForDisplayModeMetadata(final ViewHolder viewHolder, final NowPlayingAppState appState) {
      final int[] statusViewIds = getStatusViewIds();
      setViewsVisibility(viewHolder, statusViewIds, false, View.GONE);
      setViewsVisibility(viewHolder, LOADING_VIEW_IDS, false, View.GONE);
      // Titles are shown after the status group is hidden. carModeHeaderTextIcon belongs to both
      // groups, so it ends up visible.
      setViewsVisibility(viewHolder, TITLE_VIEW_IDS, true, View.INVISIBLE);
    }

    private void adaptViewForDisplayModeStatus(final ViewHolder viewHolder, final NowPlayingAppState appState) {
      setViewsVisibility(viewHolder, TITLE_VIEW_IDS, false, View.INVISIBLE);
      setViewsVisibility(viewHolder, LOADING_VIEW_IDS, false, View.GONE);
      final int[] statusViewIds = getStatusViewIds();
      // The status group is shown last, so carModeHeaderTextIcon is visible even though the title
      // step just hid it.
      setViewsVisibility(viewHolder, statusViewIds, true, View.GONE);
    }

    /**
     * Checks run in priority order. A requesting audio state wins over everything else. For
     * example, a non-requesting state with status and metadata both visible gives status mode, and
     * with neither visible it gives default mode.
     */
    private int getCurrentDisplayMode(final NowPlayingAppState appState) {
      final TuneInAudioState tuneInAudioState = appState.getTuneInAudioState();
      if (mAudioStateHelper.isRequestingState(tuneInAudioState)) {
        return DISPLAY_MODE_LOADING;
      }

      // Both the status and its wrapper must be visible for status mode.
      if (appState.isStatusVisible() && appState.isStatusWrapperVisible()) {
        // If the status is visible, always show it in car-mode.
        return DISPLAY_MODE_STATUS;
      }

      if (isMetadataContainerVisible(appState)) {
        return DISPLAY_MODE_METADATA;
      } else {
        return DISPLAY_MODE_DEFAULT;
      }
    }

    /**
     * Builds a new array on each call. The first entry comes from the chrome, which for this
     * adapter is carModeStatusWrapper.
     */
    private int[] getStatusViewIds() {
      final int[] candidates = {
          mChrome.getViewIdStatusWrapper(),
          R.id.carModeHeaderTextIcon,
          R.id.carModeStatusWrapper,
          R.id.mini_player_status_wrapper,
          R.id.mini_player_status
      };

      return candidates;
    }

    /**
     * True if the container flag is set or if either subtitle is visible.
     */
    private boolean isMetadataContainerVisible(final NowPlayingAppState appState) {
      if (appState.isMetadataContainerVisible()) {
        return true;
      }

      if (appState.isSubTitlePrimaryVisible() || appState.isSubTitleSecondaryVisible()) {
        return true;
      }

      return false;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Overrides
    // ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void adaptView(final View rootView, final NowPlayingAppState appState) {
      // The base adapter runs first, and the car-mode steps below override the visibilities it
      // set.
      super.adaptView(rootView, appState);

      final ViewHolder viewHolder = ViewHolder.from(rootView);

      final int displayMode = getCurrentDisplayMode(appState);
      adaptViewForDisplayModeCommon(viewHolder, appState);

      switch (displayMode) {
        case DISPLAY_MODE_DEFAULT:
          adaptViewForDisplayModeDefault(viewHolder, appState);
          break;

        case DISPLAY_MODE_LOADING:
          adaptViewForDisplayModeLoading (viewHolder, appState);
          break;

        case DISPLAY_MODE_STATUS:
          adaptViewForDisplayModeStatus (viewHolder, appState);
          break;

        case DISPLAY_MODE_METADATA:
          adaptViewForDisplayModeMetadata(viewHolder, appState);
          break;

        default:
          // getCurrentDisplayMode returns only the four constants above, so this branch is reached
          // only if a new mode is added without a case here.
          throw new IllegalArgumentException("displayMode");
      }

      // After the mode step, a metadata title left GONE is switched to INVISIBLE so it keeps its
      // space. VISIBLE and INVISIBLE are left unchanged, and the view is assumed to be present in
      // the layout.
      final View metadataTitleView = viewHolder.getView(mChrome.getViewIdMetadataTitle());
      final int visibility = metadataTitleView.getVisibility();
      if (visibility == View.GONE) {
        metadataTitleView.setVisibility(View.INVISIBLE);
      }
    }
  }
}
