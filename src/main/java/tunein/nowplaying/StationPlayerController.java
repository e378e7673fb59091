/*
 * Drives the station now-playing screen by turning each now-playing state update into a chosen
 * logo display mode and a re-rendered view, and by handling the seek bar. onNowPlayingState
 * compares the new state with the last one it saw. A changed state sets the mode from whether
 * secondary artwork exists; an unchanged state only re-renders. The inner adapter holds the logo
 * mode, which both the logo rotator and the title and subtitle rendering read. Seek bar touch
 * callbacks adjust the requested position against the audio session's stream and buffer values
 * before seeking, and StationPlayerChrome maps each screen role to a view id in the station
 * layout.
 */
package tunein.nowplaying;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import tunein.analytics.metrics.MetricCollectorFactory;
import tunein.audio.audiosession.model.AudioSession;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.library.widget.SeekBar;
import tunein.ui.actvities.DonateController;
import tunein.ui.actvities.PresetController;
import tunein.utils.LogoUtil;

import utility.ViewHolder;
import utility.ViewRotator;

public class StationPlayerController extends NowPlayingController implements SeekBar.OnSeekBarChangeListener {
	private static final String LOG_TAG = StationPlayerController.class.getSimpleName();

	/**
	 * Implemented by the host: it supplies the current audio session (which may be null) and is
	 * asked to refresh the shown position after touch tracking continues or is cancelled.
	 */
	public interface ICallback {
		AudioSession getTuneInAudio();
		void updateAudioPosition();
	}

	private ICallback mCallback = null;
	private Context mContext = null;
	protected View mRootView = null;
	private StationNowPlayingAdapter mViewAdapter = null;
	private StationPlayerNowPlayingComparator mComparator = null;
	private ViewRotator	mLogoRotator = null;
	/**
	 * Last state passed to onNowPlayingState, kept for the next comparison; onStop clears it, so
	 * the first update after a restart is compared against null.
	 */
	private NowPlayingAppState mPreviousNowPlayingState = null;
	/**
	 * Seek bar progress captured when a touch starts, used only to measure the scrub distance
	 * reported as a metric.
	 */
	private long mPos = 0;
	protected INowPlayingChrome mChrome = null;

	/**
	 * The five view and callback arguments are required and rejected when null; presetController
	 * and donateController are passed to the adapter unchecked.
	 */
	public StationPlayerController(Context context, View view, View stationView, INowPlayingChrome chrome, ICallback callback, PresetController presetController, DonateController donateController)
	{
		super();

		if (context == null)
			throw new IllegalArgumentException("context");
		if (view == null)
			throw new IllegalArgumentException("view");
		if (stationView == null)
			throw new IllegalArgumentException("stationView");
		if (chrome == null)
			throw new IllegalArgumentException("chrome");
		if (callback == null)
			throw new IllegalArgumentException("callback");

		mContext = context;
		mRootView = view;
		mChrome = chrome;
		mCallback = callback;

		mViewAdapter = new StationNowPlayingAdapter(context, TuneIn.get().getNowPlayingAppContext(), mChrome, presetController, donateController);
		mComparator = new StationPlayerNowPlayingComparator();

		// If the station view has no logo flipper, mLogoRotator stays null and neither the donate
		// nor the images click listener is attached; later uses of the rotator check for null.
		mLogoRotator = (ViewRotator) stationView.findViewById(R.id.player_logo_flipper);

		if (mLogoRotator != null) {

			// The adapter starts in LOGO_DISPLAY_MODE_DEFAULT (0), so the rotator initially shows
			// that child.
			mLogoRotator.showView(mViewAdapter.getLogoDisplayMode());

			View donate = stationView.findViewById(R.id.player_donate);
			if (donate != null) {
				donate.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						mViewAdapter.onButtonClickedDonate(getNowPlayingAppState());
					}
				});
			}

			View images = stationView.findViewById(R.id.player_images);
			if (images != null) {
				images.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						onImagesClicked();
					}
				});
			}
		}

		setupBarProgress(mRootView);
	}

	/**
	 * Adjusts a requested position to what the session can reach; it returns the input unchanged
	 * when there is no session. For a fixed-length stream (duration > 0) it returns -1 when
	 * seeking is not allowed, and the request unchanged otherwise. For live content, a request
	 * within 2000 of the buffer end value moves back by 2000 and is clamped to the buffer start.
	 * Example: with a buffer end of 60000, a request of 59500 becomes 57500, or 58000 if the
	 * buffer start is 58000.
	 */
	private long calculateSeekPosition(long seekPos) {
		AudioSession TuneInAudio = mCallback.getTuneInAudio();
		if (TuneInAudio != null) {
			long durationMs = TuneInAudio.getStreamDuration();

			long seekPosStart = TuneInAudio.getBufferPosition();
			long seekPosEnd = TuneInAudio.getBufferDuration();

			boolean canSeek = TuneInAudio.getCanSeek();

			if (durationMs > 0) {
				// static length stream
				if (!canSeek)
					return -1;
			} else if (seekPosEnd > 0 && seekPos > (seekPosEnd - 2000)) {
				// streaming content
				seekPos = seekPos - 2000;
				if (seekPos < seekPosStart)
					seekPos = seekPosStart;
			}
		}

		return seekPos;
	}

	/**
	 * Runs on every state update; when the state carries no secondary audio id, station mode is
	 * switched back to default with animation. A null state is ignored.
	 */
	private void checkFlipState(NowPlayingAppState nowPlayingAppState) {
		if (nowPlayingAppState == null) {
			return;
		}
			// if there is no secondary audio, reset the logo display mode to the default
		if (TextUtils.isEmpty(nowPlayingAppState.getSecondaryAudioId())) {

			if (getLogoDisplayMode() == StationNowPlayingAdapter.LOGO_DISPLAY_MODE_STATION) {
				showLogoDisplayMode(StationNowPlayingAdapter.LOGO_DISPLAY_MODE_DEFAULT, true);
			}
		}

	}

	/**
	 * Yields null when there is no app context, so the donate click may pass a null state to the
	 * adapter.
	 */
	private NowPlayingAppState getNowPlayingAppState() {
		NowPlayingAppContext appContext = TuneIn.get().getNowPlayingAppContext();
		if (appContext == null) {
			return null;
		} else {
			return appContext.getNowPlayingAppState();
		}
	}

	private void onImagesClicked() {
		NowPlayingAppContext appContext = TuneIn.get().getNowPlayingAppContext();
		if (appContext != null) {

			NowPlayingAppState state = appContext.getNowPlayingAppState();
			if (state != null) {

				toggleLogoDisplayMode(state);
			}
		}
	}

	/**
	 * A non-empty secondary artwork URL selects station mode, and anything else selects default
	 * mode; a null state counts as having no URL.
	 */
	private void onPrimaryArtworkChanged(NowPlayingAppState nowPlayingAppState ) {
		String artworkUrlSecondary = null;
		if (nowPlayingAppState != null) {
			artworkUrlSecondary = nowPlayingAppState.getArtworkUrlSecondary();
		}

		if (!TextUtils.isEmpty(artworkUrlSecondary)) {
			showLogoDisplayMode(StationNowPlayingAdapter.LOGO_DISPLAY_MODE_STATION, true);
		} else {
			showLogoDisplayMode(StationNowPlayingAdapter.LOGO_DISPLAY_MODE_DEFAULT, true);
		}
	}

	private void setLogoDisplayMode(int logoDisplayMode) {
		mViewAdapter.setLogoDisplayMode(logoDisplayMode);
	}

	/**
	 * Returns quietly when the view is null, the chrome reports seek bar id 0, or no seek bar is
	 * found. Otherwise it styles the bar from the chrome's drawables and registers this controller
	 * for its touch callbacks.
	 */
	private void setupBarProgress(View view) {
		if (view == null) {
			return;
		}

		int mViewIdSeekBar = mChrome.getViewIdSeekBar();
		if (mViewIdSeekBar == 0) {
			return;
		}

		SeekBar sb = (SeekBar) view.findViewById(mViewIdSeekBar);
		if (sb == null) {
			return;
		}

		Drawable d = mContext.getResources().getDrawable(
				mChrome.getDrawableIdSeekBarBackground(mContext));
		sb.setBackgroundDrawable(d);

		d = mContext.getResources().getDrawable(
				mChrome.getDrawableIdSeekBarProgress(mContext));
		sb.setProgressDrawable(d);

		d = mContext.getResources().getDrawable(
				mChrome.getDrawableIdSeekBarProgressSecondary(mContext));
		sb.setSecondaryProgressDrawable(d);

		Drawable thumb = mContext.getResources().getDrawable(
				mChrome.getDrawableIdSeekBarThumb(mContext));
		Drawable thumbShadow = mContext.getResources().getDrawable(
				mChrome.getDrawableIdSeekBarThumbShadow(mContext));
		sb.setThumbDrawable(thumb, thumbShadow);

		// Each key step moves the progress by 10000 units; the bar is also made non-focusable.
		sb.setKeyProgressIncrement(10000);
		sb.setFocusable(false);
		sb.setOnSeekBarChangeListener(this);
	}

	/**
	 * Posts to the root view's queue, so adaptView runs later on the view's thread and reads the
	 * now-playing state current at that time, not at the time of posting.
	 */
	private void updatePlayerUi() {
		mRootView.post(new Runnable() {
			public void run() {
				mViewAdapter.adaptView(mRootView, TuneIn.get().getNowPlayingAppContext().getNowPlayingAppState());
			}
		});
	}

	public int getLogoDisplayMode() {
		return mViewAdapter.getLogoDisplayMode();
	}

	/**
	 * A cancelled drag performs no seek; it only asks the host to refresh the shown position.
	 */
	public void onCancelTrackingTouch(SeekBar seekBar) {
		mCallback.updateAudioPosition();
	}

	/**
	 * Returns the position adjusted by calculateSeekPosition, which can be -1 for a fixed-length
	 * stream that cannot seek; nextProgress, max, min and duration are not used.
	 */
	public long onContinueTrackingTouch(SeekBar seekBar, long nextProgress,
			long max, long min, long duration, long position) {

		long newProgress = calculateSeekPosition(position);

		mCallback.updateAudioPosition();

		return newProgress;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onNowPlayingState(NowPlayingAppState nowPlayingAppState) {
		// The comparison must happen before mPreviousNowPlayingState is overwritten.
		boolean hasStateChanged = mComparator.hasStateChanged(mPreviousNowPlayingState, nowPlayingAppState);
		mPreviousNowPlayingState = nowPlayingAppState;

		checkFlipState(nowPlayingAppState);

		// On a change, showLogoDisplayMode re-renders at once if the mode differs, or posts a
		// re-render if it does not; with no change, only a re-render is posted.
		if (hasStateChanged) {
			onPrimaryArtworkChanged(nowPlayingAppState);
		} else {
			updatePlayerUi();
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {

		mPos = seekBar.getProgress();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		mPreviousNowPlayingState = null;
	}

	/**
	 * Reports the absolute distance between the start and final positions. Example: a start of
	 * 30000 and an adjusted position of 10000 give 20000. The metric is sent before the seek
	 * check. The session is asked to seek, and the bar is set, only when the adjusted position is
	 * not negative.
	 */
	public void onStopTrackingTouch(SeekBar seekBar, long nextProgress,
			long max, long min, long duration, long position) {
		AudioSession TuneInAudio = mCallback.getTuneInAudio();
		if (TuneInAudio != null) {
			long seekPos = calculateSeekPosition(position);
			long delta = seekPos - mPos;
			if (delta < 0) {

				delta = delta * -1;
			}

			MetricCollectorFactory.create().collectMetric("player.control", "scrub", "", delta);

			if (seekPos >= 0) {
				TuneInAudio.seek(seekPos);
				seekBar.setProgress(seekPos);
			}
		}
	}

	/**
	 * When the mode differs, the adapter's mode is set before adaptView so titles and subtitles
	 * render for the new mode, and then the rotator switches, animated if requested. When the mode
	 * is the same, only a posted re-render happens.
	 */
	public void showLogoDisplayMode(int logoDisplayMode, boolean animate) {
		final boolean isNewState = logoDisplayMode != getLogoDisplayMode();

		NowPlayingAppState nowPlayingAppState = TuneIn.get().getNowPlayingAppContext().getNowPlayingAppState();

		if (isNewState) {
			setLogoDisplayMode(logoDisplayMode);
			mViewAdapter.adaptView(mRootView, nowPlayingAppState);

			if (animate && mLogoRotator != null) {
				mLogoRotator.showViewAnimate(logoDisplayMode);
			} else if (mLogoRotator != null) {
				mLogoRotator.showView(logoDisplayMode);
			}
		} else {
			updatePlayerUi();
		}
	}

	/**
	 * Targets the other mode, but falls back to default when that mode's artwork URL is empty.
	 * Leaving station mode therefore always yields default; leaving default yields station only if
	 * a secondary artwork URL exists.
	 */
	public void toggleLogoDisplayMode(NowPlayingAppState nowPlayingAppState) {

		int logoDisplayMode = StationNowPlayingAdapter.LOGO_DISPLAY_MODE_DEFAULT;
		String artworkUrl = null;

		switch (mViewAdapter.getLogoDisplayMode()) {
		case StationNowPlayingAdapter.LOGO_DISPLAY_MODE_STATION:
			logoDisplayMode = StationNowPlayingAdapter.LOGO_DISPLAY_MODE_DEFAULT;
			artworkUrl = nowPlayingAppState.getArtworkUrlPrimary();
			break;

		default:
			logoDisplayMode = StationNowPlayingAdapter.LOGO_DISPLAY_MODE_STATION;
			artworkUrl = nowPlayingAppState.getArtworkUrlSecondary();
		}

		if (TextUtils.isEmpty(artworkUrl)) {

			logoDisplayMode = StationNowPlayingAdapter.LOGO_DISPLAY_MODE_DEFAULT;
		}

		showLogoDisplayMode(logoDisplayMode, true);
	}

	/**
	 * A state counts as changed when the base comparison reports a change or the secondary artwork
	 * URL differs. Because || short-circuits, the artwork check runs only when hasChanged returns
	 * false.
	 */
	private static class StationPlayerNowPlayingComparator extends NowPlayingAppStateComparator {

		/**
		 * @param oldNowPlayingAppState
		 * @param newNowPlayingAppState
		 * @return true if the secondary artwork URL changed, false otherwise
		 */
		private boolean hasSecondaryArtworkChanged(NowPlayingAppState oldNowPlayingAppState, NowPlayingAppState newNowPlayingAppState)
		{
			String newArtworkUrl = newNowPlayingAppState.getArtworkUrlSecondary();
			String oldArtworkUrl = oldNowPlayingAppState.getArtworkUrlSecondary();

			return hasChangedOrNotEquals(oldArtworkUrl, newArtworkUrl);
		}

		public boolean hasStateChanged(NowPlayingAppState oldNowPlayingAppState, NowPlayingAppState newNowPlayingAppState) {
			return (hasChanged(oldNowPlayingAppState, newNowPlayingAppState) ||
					hasSecondaryArtworkChanged(oldNowPlayingAppState, newNowPlayingAppState)
			);
		}
	}

	/**
	 * Holds the logo display mode. The title and subtitle overrides render the secondary texts and
	 * visibility in station mode and the primary ones otherwise.
	 */
	private static class StationNowPlayingAdapter extends NowPlayingViewAdapter
	{
		public static final int LOGO_DISPLAY_MODE_DEFAULT = 0;

		public static final int LOGO_DISPLAY_MODE_STATION = 1;

		private int mLogoDisplayMode = LOGO_DISPLAY_MODE_DEFAULT;

		public StationNowPlayingAdapter(Context context, NowPlayingAppContext appContext, INowPlayingChrome chrome, PresetController presetController, DonateController donateController)
		{
			super(context, appContext, chrome, presetController, donateController);
		}

		/**
		 * A missing subtitle view is skipped. The text is set before visibility is applied, so a
		 * hidden view still holds the current subtitle.
		 */
		@Override
		protected void adaptViewAudioInfoSubtitle(ViewHolder viewHolder, INowPlayingAudioInfo audioInfo)
		{
			TextView tv = viewHolder.getTextView(mChrome.getViewIdMetadataSubtitle());
			if (tv == null) {
				return;
			}

			boolean isSubtitleVisible = false;
			String subtitle = null;

			if (mLogoDisplayMode == LOGO_DISPLAY_MODE_STATION) {

				isSubtitleVisible = audioInfo.isSubTitleSecondaryVisible();
				subtitle = audioInfo.getSecondaryAudioSubTitle();

			} else {
				isSubtitleVisible = audioInfo.isSubTitlePrimaryVisible();
				subtitle = audioInfo.getPrimaryAudioSubTitle();
			}

			tv.setText(subtitle);

			setViewVisibility(tv, isSubtitleVisible);
		}

		/**
		 * Follows the same rule as the subtitle: station mode selects the secondary title and its
		 * visibility, and any other mode selects the primary ones.
		 */
		@Override
		protected void adaptViewAudioInfoTitle(ViewHolder viewHolder, INowPlayingAudioInfo audioInfo)
		{
			TextView tv = viewHolder.getTextView(mChrome.getViewIdMetadataTitle());
			if (tv == null) {
				return;
			}

			boolean isTitleVisible = false;
			String title = null;

			if (mLogoDisplayMode == LOGO_DISPLAY_MODE_STATION) {
				isTitleVisible = audioInfo.isTitleSecondaryVisible();
				title = audioInfo.getSecondaryAudioTitle();
			} else {

				isTitleVisible = audioInfo.isTitlePrimaryVisible();
				title = audioInfo.getPrimaryAudioTitle();
			}

			tv.setText(title);

			setViewVisibility(tv, isTitleVisible);
		}

		public int getLogoDisplayMode() {
			return mLogoDisplayMode;
		}

		public void setLogoDisplayMode(int logoDisplayMode) {
			mLogoDisplayMode = logoDisplayMode;
		}
	}

	/**
	 * Maps each screen role to a view id in the station player layout and makes the seek bar and
	 * metadata views invisible by default.
	 */
	public static class StationPlayerChrome extends NowPlayingChrome
	{
		private static final int[] ALL_VIEW_IDS = {
			R.id.player_controls, R.id.player_root_flipper,
			R.id.player_popup_slider, R.id.player_time_passed,
			R.id.player_time_left, R.id.player_bitrate, R.id.player_codec, R.id.player_alternate_warning, R.id.player_progress,
			R.id.player_debug, R.id.player_main_title_pri,
			R.id.player_main_info_pri, R.id.player_logo_large, R.id.player_logo_small, R.id.player_background_image,
			R.id.player_bitrate, R.id.player_codec, R.id.player_infinity
		};

		@Override
		public String adjustArtworkUrl(String artworkUrl, int columnWidth) {

			// columnWidth is not used; the URL passes through LogoUtil.getResizedLogoUrl alone.
			return LogoUtil.getResizedLogoUrl(artworkUrl);
		}

		@Override
		public int[] getAllViewIds() {
			return ALL_VIEW_IDS;
		}

		@Override
		public int[] getButtonViewIds(boolean isPlay) {
			// The donate view is the only button, whatever the value of isPlay.
			return new int[] { getViewIdDonate() };
		}

		@Override
		public int[] getClickableViewIds(boolean isPlay) {
			return null;
		}

		@Override
		public int getDefaultVisibilityMetadataTitle() { return View.INVISIBLE; }

		@Override
		public int getDefaultVisibilitySeekBar() {
			return View.INVISIBLE;
		}

		@Override
		public int getDefaultVisibilitySubtitle() { return View.INVISIBLE; }

		@Override
		public int getDefaultVisibilitySubtitleSecondary() {
			return View.INVISIBLE;
		}

		@Override
		public int getDefaultVisibilityTitleSecondary() {
			return View.INVISIBLE;
		}

		@Override
		public int getViewIdArtworkBackground() {
			return R.id.player_background_image;
		}

		@Override
		public int getViewIdArtworkPrimary() {
			return R.id.player_logo_large;
		}

		@Override
		public int getViewIdArtworkSecondary() {
			return R.id.player_logo_small;
		}

		@Override
		public int getViewIdBitrate() {
			return R.id.player_bitrate;
		}

		@Override
		public int getViewIdCodec() {
			return R.id.player_codec;
		}

		@Override
		public int getViewIdDonate() {
			return R.id.player_donate;
		}

		@Override
		public int getViewIdInfinity() {
			return R.id.player_infinity;
		}

		@Override
		public int getViewIdMetadataSubtitle() {
			return R.id.player_main_info_pri;
		}

		@Override
		public int getViewIdMetadataTitle() {
			return R.id.player_main_title_pri;
		}

		@Override
		public int getViewIdSeekBar() {
			return R.id.player_progress;
		}

		@Override
		public int getViewIdTimeLeft() {
			return R.id.player_time_left;
		}

		@Override
		public int getViewIdTimePassed() {
			return R.id.player_time_passed;
		}
	}
}
