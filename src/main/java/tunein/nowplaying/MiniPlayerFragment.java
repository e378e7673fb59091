package tunein.nowplaying;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import tunein.library.R;
import tunein.ui.actvities.PlayerActivity;
import tunein.ui.actvities.PlayerActivityV2;
import tunein.ui.actvities.TuneInBaseActivity;
import tunein.ui.actvities.fragments.BaseFragment;

/**
 * Fragment to display a Mini player. It uses {@link MiniPlayerController} to set up and maintain the
 * visual elements.
 * 
 */
public class MiniPlayerFragment extends BaseFragment {
  private static final String LOG_TAG = MiniPlayerFragment.class.getSimpleName();

  private MiniPlayerController mMiniPlayerController = null;
  private View mContainerView = null;
  private View mFragmentView = null;
  private int mResourceLayout = R.layout.mini_player;
  private boolean mShouldShowPrimaryArt = true;

  private OnClickListener mOnClickListener = null;

  /**
   * Assigns {@link MiniPlayerFragment#mOnClickListener} to {@link MiniPlayerFragment#mFragmentView}.
   * It must be called when any of the two values may be updated in order to properly reflect the
   * change.
   */
  private void addClickListenerToFragment() {
    if (mFragmentView != null) {
      mFragmentView.setOnClickListener(mOnClickListener);
    }
  }

  /**
   * Constructs a {@link MiniPlayerFragment} using the resource provided
   *
   * @return MiniPlayerFragment
   */
  public static MiniPlayerFragment newInstance(final int resourceLayout) {
    Bundle args = new Bundle();
    // Only a positive layout id is stored. Otherwise the key is left out of the arguments.
    if (resourceLayout > 0) {
      args.putInt("RESOURCE_LAYOUT_VIEW", resourceLayout);
    }

    MiniPlayerFragment fragment = new MiniPlayerFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Reads the arguments added to the fragment
   */
  private void retrieveArguments() {
    final Bundle args = getArguments();

    if (args != null) {
      mResourceLayout = args.getInt("RESOURCE_LAYOUT_VIEW", mResourceLayout);
    }
  }

  /**
   * Shows or hides the fragment view and its container
   *
   * @param visibility the visibility value to be set to the view
   * @see android.view.View#setVisibility(int)
   */
  private void setFragmentViewVisibility(final int visibility) {
    // Before onCreateView the view is null, so open and close do nothing.
    if (mFragmentView == null) {
      return;
    }

    mFragmentView.setVisibility(visibility);
    mContainerView.setVisibility(visibility);
  }

  /**
   * Closes the MiniPlayer bay by setting its visibility to {@link View#GONE}.
   */
  public void close() {
    setFragmentViewVisibility(View.GONE);
  }

  /**
   * Evaluates whether or not the fragment visibility is {@link View#VISIBLE}
   *
   * @return {@code true} if the visibility  is {@link View#VISIBLE}, {@code false} otherwise
   * @see View#getVisibility()
   */
  public boolean isOpen() {
    if (mFragmentView == null) {
      return false;
    }

    return mFragmentView.getVisibility() == View.VISIBLE;
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The controller is created once per attachment. onDetach and onDestroy clear it, so a later
    // onActivityCreated builds a new one.
    if (mMiniPlayerController == null) {
      final TuneInBaseActivity activity = (TuneInBaseActivity) getActivity();
      // Player activities get PlayerChrome, and every other activity gets MiniPlayerChrome.
      final INowPlayingChrome chrome =
          !(activity instanceof PlayerActivity) && !(activity instanceof PlayerActivityV2) ?
              new MiniPlayerController.MiniPlayerChrome() : new MiniPlayerController.PlayerChrome();
      ((MiniPlayerController.MiniPlayerChrome) chrome).setShouldShowPrimaryArt(mShouldShowPrimaryArt);

      mMiniPlayerController = new MiniPlayerController(
          activity.getThemedContext(),
          activity,
          chrome);
      // init needs mFragmentView, which onCreateView sets before onActivityCreated runs.
      mMiniPlayerController.init(mFragmentView);
    }
    // onStart and open run on every onActivityCreated, even when the controller already exists.
    mMiniPlayerController.onStart();

    mMiniPlayerController.open();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    retrieveArguments();

    LayoutInflater innerInflater = inflater;
    // The now-playing layout is inflated through a theme wrapper around the inflater's context.
    if (mResourceLayout == R.layout.mini_player_now_playing) {
      innerInflater = LayoutInflater.from(new ContextThemeWrapper(inflater.getContext(), R.style.Theme_TuneIn_NowPlaying_MiniPlayer));
    }

    super.onCreateView(innerInflater, container, savedInstanceState);

    this.mContainerView = container;
    // attachToRoot is false because the returned view is added to the container by the fragment
    // manager.
    mFragmentView = innerInflater.inflate(mResourceLayout, container, false);

    // Applies a listener that was set before the view existed.
    addClickListenerToFragment();

    return mFragmentView;
  }

  @Override
  public void onDestroy() {
    if (mMiniPlayerController != null) {
      mMiniPlayerController.onDestroy();
      mMiniPlayerController = null;
    }
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    // Stops and drops the controller here, so onDestroy only cleans up a controller that is still
    // present.
    if (mMiniPlayerController != null) {
      mMiniPlayerController.onStop();
      mMiniPlayerController = null;
    }
    super.onDetach();
  }

  /**
   * Opens the MiniPlayer bay by setting its visibility to {@link View#VISIBLE}
   */
  public void open() {
    setFragmentViewVisibility(View.VISIBLE);
  }

  /**
   * Sets the given {@link OnClickListener} to the {@link #mFragmentView}
   *
   * @param listener the listener to set to the fragment
   * @see View#setOnClickListener(OnClickListener)
   */
  public void setOnClickListener(final OnClickListener listener) {
    mOnClickListener = listener;
    addClickListenerToFragment();
  }

  /**
   * Read only when onActivityCreated creates the controller. Calls after that do not affect an
   * existing controller.
   */
  public void setShouldShowPrimaryArt(boolean shouldShowPrimaryArt) {
    mShouldShowPrimaryArt = shouldShowPrimaryArt;
  }
}
