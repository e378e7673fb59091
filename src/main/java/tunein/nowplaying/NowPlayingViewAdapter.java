package tunein.nowplaying;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import tunein.analytics.AnalyticsSettings;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.model.AudioSession;
import tunein.base.network.util.VolleyImageLoader;
import tunein.base.network.util.VolleyImageLoaderImageView;
import tunein.library.R;
import tunein.library.common.NetworkSettings;
import tunein.library.widget.SeekBar;
import tunein.player.TuneInAudioState;
import tunein.settings.PlayerSettings;
import tunein.ui.actvities.BuyController;
import tunein.ui.actvities.DonateController;
import tunein.ui.actvities.PresetController;
import tunein.ui.actvities.TuneInBaseActivity;

import utility.ViewHolder;

/**
 * @brief provides the adaptation scheme for the Now Playing chrome
 *
 * the logic of changing the various views, buttons, data bindings, whatever - lives in this class and can be shared by all clients.
 *
 * the view specific code should live in the client, mostly in the INowPlayingChrome implementation
 *
 * public entry point: adaptView()
 */
public class NowPlayingViewAdapter
{
	private static final String LOG_TAG = NowPlayingViewAdapter.class.getSimpleName();

	/**
	 * Audio states in which a record click must start playback before recording starts.
	 */
	private static final TuneInAudioState[] STATES_WHERE_WE_SHOULD_START_PLAYBACK_BEFORE_START_RECORDING =
	new TuneInAudioState[]
	{
		TuneInAudioState.Stopped,
		TuneInAudioState.Error,
	};

	// fields
	private static VolleyImageLoader sLoader = VolleyImageLoader.getInstance();

	// fields
	private Activity mActivity = null;
	private Context mContext = null;
	protected INowPlayingChrome mChrome;
	private NowPlayingAppContext mNPContext;
	private PresetController mPresetController;
	private BuyController mBuyController;
	private DonateController mDonateController;

	// ctor
	public NowPlayingViewAdapter(Context context, Activity activity, NowPlayingAppContext npContext, INowPlayingChrome chrome)
	{
		// Activity, preset controller and donate controller may be null. Context, npContext and
		// chrome are required and are checked in the full constructor.
		this(context, activity, npContext, chrome, null, null);
	}

	public NowPlayingViewAdapter(Context context, Activity activity, NowPlayingAppContext npContext, INowPlayingChrome chrome, PresetController presetController, DonateController donateController)
	{
		this.mBuyController = new BuyController();

		// Without a context, npContext or chrome the adapter cannot work, so construction fails
		// with IllegalArgumentException naming the argument.
		if(context == null)
		{
			throw new IllegalArgumentException("context");
		}

		if(npContext == null)
		{
			throw new IllegalArgumentException("npContext");
		}

		if(chrome == null)
		{
			throw new IllegalArgumentException("chrome");
		}

		this.mActivity = activity;
		this.mContext = context;

		this.mNPContext = npContext;

		this.mChrome = chrome;
		this.mPresetController = presetController;
		this.mDonateController = donateController;
	}

	public NowPlayingViewAdapter(Context context, NowPlayingAppContext npContext, INowPlayingChrome chrome)
	{
		this(context, null, npContext, chrome, null, null);
	}

	public NowPlayingViewAdapter(Context context, NowPlayingAppContext npContext, INowPlayingChrome chrome, PresetController presetController, DonateController donateController)
	{
		this(context, null, npContext, chrome, presetController, donateController);
	}

	// impl
	/**
	 * @brief loads the secondary artwork into the album art view
	 *
	 * @param holder the view holder
	 * @param info the state info
	 */
	private void adaptViewArtworkAlbumArt(ViewHolder holder, INowPlayingAudioInfo info)
	{
		final int viewId = this.mChrome.getViewIdAlbumArt();
		final int source = 2;
		this.adaptViewArtworkFromSource(holder, viewId, info, source);
	}

	private void adaptViewArtworkCascading(ViewHolder h, int viewId, INowPlayingAudioInfo info)
	{
		// use the secondary artwork when there is one, otherwise fall back to the primary
		final int source = TextUtils.isEmpty(info.getArtworkUrlSecondary())
									? 1
				: 2;
		this.adaptViewArtworkFromSource(h, viewId, info, source);
	}

	/**
	 * @brief loads the artwork of the supplied source into the image view with the given id
	 *
	 * @param h the view holder
	 * @param viewId the id of the image view
	 * @param info the state info
	 * @param source the artwork source (0 means none)
	 */
	private void adaptViewArtworkFromSource(ViewHolder h, int viewId, INowPlayingAudioInfo info, int source)
	{
		// validate
		if(source == 0)
		{
			return;
		}

		final ImageView view = (ImageView)h.getView(viewId);
		if(view == null)
		{
			return;
		}

		// get the url
		String url = this.getUrlForSource(info, source);
		final boolean isInvalidUrl = TextUtils.isEmpty(url);
		if(isInvalidUrl)
		{
			url = null;
		}

		// the view's tag holds the last requested url, so the work ends here if the source matches
		final Object requested = view.getTag();

		// The view's tag holds the last url requested for it. A null url on a fresh view (null
		// tag) counts as a match, so that view keeps whatever image it already has. An empty url
		// was turned into null above, so empty and null are treated alike.
		final boolean sameSource = (url == null && requested == null) || (url != null && url.equals(requested));
		if(sameSource)
		{
			return;
		}

		// remember the requested url on the view
		view.setTag(url);

		// handle null
		if(url == null)
		{
			if(view instanceof VolleyImageLoaderImageView)
			{
				((VolleyImageLoaderImageView)view).clearImageUrl();
			}

			// No url: any pending url on a Volley image view is cleared so a late response cannot
			// replace the placeholder, then the station logo is shown.
			view.setImageResource(R.drawable.station_logo);
			return;
		}

		// adjust the url
		String urlAdjusted = this.mChrome.adjustArtworkUrl(url, source);

		// when offline and the adjusted image is not cached, use the original url
		final boolean inOffline = NetworkSettings.haveInternet() || VolleyImageLoader.getInstance().isImageInOfflineImageCache(urlAdjusted);
		if(!inOffline)
		{
			urlAdjusted = url;
		}

		try
		{
			// the background view is not loaded here
			if(viewId == this.mChrome.getViewIdArtworkBackground())
			{
				return;
			}

			// Volley image views go through the static loader call; any other ImageView goes
			// through the shared loader instance.
			if(view instanceof VolleyImageLoaderImageView)
			{
				VolleyImageLoader.loadImageView((VolleyImageLoaderImageView)view, urlAdjusted, R.drawable.station_logo);
				return;
			}

			sLoader.loadImageWithVolley(view, urlAdjusted, R.drawable.station_logo);
			return;
		}
		catch(OutOfMemoryError ex)
		{
			System.gc();
			return;
		}
	}

	private void adaptViewArtworkLogo(ViewHolder h, INowPlayingAudioInfo info)
	{
		this.adaptViewArtworkCascading(h, this.mChrome.getViewIdLogo(), info);
	}

	/**
	 * @brief loads the primary artwork into the secondary artwork view
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewArtworkPrimary(ViewHolder h, INowPlayingAudioInfo info)
	{
		final int viewId = this.mChrome.getViewIdArtworkSecondary();
		final int source = 3;
		this.adaptViewArtworkFromSource(h, viewId, info, source);
	}

	private void adaptViewArtworkSecondary(ViewHolder h, INowPlayingAudioInfo info)
	{
		final int viewId = this.mChrome.getViewIdArtworkPrimary();
		final int source = 4;
		this.adaptViewArtworkFromSource(h, viewId, info, source);
	}

	private void adaptViewArtworkStationLogo(ViewHolder h, INowPlayingAudioInfo info)
	{
		final int viewId = this.mChrome.getViewIdStationLogo();
		this.adaptViewArtworkFromSource(h, viewId, info, 1);
	}

	/**
	 * @brief handles the setting of the widget artwork
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewArtworkWidget(ViewHolder h, INowPlayingAudioInfo info)
	{
		this.adaptViewArtworkCascading(h, this.mChrome.getViewIdArtworkWidget(), info);
	}

	/**
	 * @brief handles audio info stuff in the now playing view
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewAudioInfo(ViewHolder h, INowPlayingAudioInfo info)
	{
		this.adaptViewAudioInfoTitle(h, info);
		this.adaptViewAudioInfoTitleSecondary(h, info);
		this.adaptViewAudioInfoSubtitle(h, info);
		this.adaptViewAudioInfoSubtitleSecondary(h, info);
		this.adaptViewAudioInfoSecondaryTitle(h, info);
		this.adaptViewAudioInfoSecondarySubtitle(h, info);
		this.adaptViewAudioInfoDonate(h, info);
		this.adaptViewAudioInfoInfinity(h, info);
		// The cast requires info to be a NowPlayingAppState; any other INowPlayingAudioInfo throws
		// ClassCastException. adaptView always passes one.
		this.adaptViewMetadataContainer(h, (NowPlayingAppState)info);
		this.adaptViewArtworkLogo(h, info);
		this.adaptViewArtworkWidget(h, info);
		this.adaptViewArtworkAlbumArt(h, info);
		this.adaptViewArtworkStationLogo(h, info);
		this.adaptViewArtworkPrimary(h, info);
		this.adaptViewArtworkSecondary(h, info);
		this.adaptViewStation(h, info);
		this.adaptViewShow(h, info);
		this.adaptViewBackground(h, info);
	}

	private void adaptViewAudioInfoDonate(ViewHolder holder, INowPlayingAudioInfo info)
	{
		// validate
		if(this.mDonateController == null)
		{
			return;
		}

		// get the view
		final View view = holder.getView(this.mChrome.getViewIdDonate());
		if(view == null)
		{
			return;
		}

		// forward
		this.mDonateController.adaptView(view, info.getDonateObject(), info.isDonateVisible());
	}

	private void adaptViewAudioInfoInfinity(ViewHolder h, INowPlayingAudioInfo info)
	{
		// Hidden with GONE when not wanted; nothing happens if the chrome's view is missing.
		final boolean wantsInfinityShown = info.isInfinityVisible();
		this.setViewVisibility(h, this.mChrome.getViewIdInfinity(), wantsInfinityShown);
	}

	private void adaptViewAudioInfoSecondarySubtitle(ViewHolder h, INowPlayingAudioInfo info)
	{
		// get views
		final TextView view = h.getTextView(this.mChrome.getViewIdSongTitle());
		if(view == null)
		{
			return;
		}

		// get the text
		final String text = info.getSecondaryAudioSubTitle();

		// set the text
		view.setText(text);

		// visiblity is a function of the text (empty or not)
		this.setViewVisibility(view, !TextUtils.isEmpty(text));
	}

	private void adaptViewAudioInfoSecondaryTitle(ViewHolder h, INowPlayingAudioInfo info)
	{
		// get views
		final TextView view = h.getTextView(this.mChrome.getViewIdSongArtist());
		if(view == null)
		{
			return;
		}

		// get the text
		final String text = info.getSecondaryAudioTitle();

		// set the text
		view.setText(text);

		// visiblity is a function of the text (empty or not)
		this.setViewVisibility(view, !TextUtils.isEmpty(text));
	}

	/**
	 * @brief handles metadata text for the info currently playing
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	protected void adaptViewAudioInfoSubtitle(ViewHolder h, INowPlayingAudioInfo info)
	{
		final boolean wantsVisible = info.isSubTitlePrimaryVisible();

		// get views
		final TextView view = h.getTextView(this.mChrome.getViewIdMetadataSubtitle());
		if(view == null)
		{
			return;
		}

		// get the text
		final String text = info.getPrimaryAudioSubTitle();

		// set the text
		view.setText(text);

		// set visibility
		this.setViewVisibility(view, wantsVisible, this.mChrome.getDefaultVisibilitySubtitle());
	}

	private void adaptViewAudioInfoSubtitleSecondary(ViewHolder h, INowPlayingAudioInfo info)
	{
		final boolean wantsVisible = info.isSubTitleSecondaryVisible();

		// get views
		final TextView view = h.getTextView(this.mChrome.getViewIdMetadataSubtitleSecondary());
		if(view == null)
		{
			return;
		}

		// get the text
		final String text = info.getSecondaryAudioSubTitle();

		// set the text
		view.setText(text);

		// set visibility
		this.setViewVisibility(view, wantsVisible, this.mChrome.getDefaultVisibilitySubtitleSecondary());
	}

	/**
	 * @brief handles title text for the info currently playing
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	protected void adaptViewAudioInfoTitle(ViewHolder h, INowPlayingAudioInfo info)
	{
		final boolean wantsVisible = info.isTitlePrimaryVisible();

		// get views
		final TextView view = h.getTextView(this.mChrome.getViewIdMetadataTitle());
		if(view == null)
		{
			return;
		}

		// get the text
		final String text = info.getPrimaryAudioTitle();

		// quick out if not needed
		final CharSequence currentText = view.getText();
		// Returns early when the text is unchanged, so visibility is only updated when the title
		// text changes.
		if(currentText != null && currentText.equals(text))
		{
			return;
		}

		// set the text
		view.setText(text);

		// set visibility
		this.setViewVisibility(view, wantsVisible, this.mChrome.getDefaultVisibilityMetadataTitle());
	}

	private void adaptViewAudioInfoTitleSecondary(ViewHolder h, INowPlayingAudioInfo info)
	{
		final boolean wantsVisible = info.isTitleSecondaryVisible();

		// get views
		final TextView view = h.getTextView(this.mChrome.getViewIdMetadataTitleSecondary());
		if(view == null)
		{
			return;
		}

		// get the text
		final String text = info.getSecondaryAudioTitle();

		// quick out if not needed
		final CharSequence currentText = view.getText();
		// Same early return as the primary title: visibility is only reapplied when the text
		// changes.
		if(currentText != null && currentText.equals(text))
		{
			return;
		}

		// set the text
		view.setText(text);

		// set visibility
		this.setViewVisibility(view, wantsVisible, this.mChrome.getDefaultVisibilityTitleSecondary());
	}

	/**
	 * @brief handles the background container
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewBackground(ViewHolder h, INowPlayingAudioInfo info)
	{
		if(!PlayerSettings.usePlayerActivityV2())
		{
			final int viewId = this.mChrome.getViewIdArtworkBackground();
			// Same choice as adaptViewArtworkCascading: source 2 when a secondary url exists, else
			// 1. Loading into the background view itself stops inside adaptViewArtworkFromSource.
			final int source = !TextUtils.isEmpty(info.getArtworkUrlSecondary())
										? 2
										: 1;
			this.adaptViewArtworkFromSource(h, viewId, info, source);
		}
		else
		{
			// the v2 player uses a plain background color
			final View background = h.getView(this.mChrome.getViewIdArtworkBackground());
			if(background != null)
			{
				// The v2 player gets a fixed colour from resources instead of artwork.
				background.setBackgroundColor(this.mContext.getResources().getColor(R.color.main_player_v2_background));
			}
		}
	}

	/**
	 * @brief controls visible + enabled of the fast forward button
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewButtonFastForward(ViewHolder h, INowPlayingButtonInfo info)
	{
		final int buttonId = this.mChrome.getButtonViewIdFastForward();
		final ImageButton button = h.getImageButton(buttonId);
		if(button == null)
		{
			return;
		}

		button.setImageResource(this.mChrome.getDrawableIdFastForward(this.mContext));
		this.setButtonVisibility(h, buttonId, info.isButtonVisibleFastForward());

		final boolean enable = info.isButtonEnabledFastForward() && info.getCanControlPlayback();
		this.setViewEnabled(button, enable);
	}

	/**
	 * @brief handles all the button state info in the now playing view
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewButtonInfo(ViewHolder h, INowPlayingButtonInfo info)
	{
		this.adaptViewButtonPlayPause(h, info);
		this.adaptViewButtonPlayStop(h, info);
		this.adaptViewButtonStop(h, info);
		this.adaptViewButtonRecord(h, info);
		this.adaptViewButtonRewind(h, info);
		this.adaptViewButtonFastForward(h, info);
		this.adaptViewButtonPreset(h, info);
	}

	/**
	 * @brief controls visible + enabled + image resource of the play/pause button
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewButtonPlayPause(ViewHolder h, INowPlayingButtonInfo info)
	{
		final int buttonId = this.mChrome.getButtonViewIdPlayPause();
		final ImageButton button = h.getImageButton(buttonId);
		if(button == null)
		{
			return;
		}

		final INowPlayingButtonInfo.ButtonStatePlayPause state = info.getButtonStatePlayPause();
		button.setImageResource(this.mChrome.getDrawableIdPlayPause(this.mContext, state));

		final boolean visible = info.isButtonVisiblePlayPause();
		this.setViewVisibility(button, visible);
		this.setButtonVisibility(h, buttonId, visible);

		boolean canControl = true;
		final AudioSession audio = this.getAudio();
		// Without an active session the button's own enabled flag decides alone. Only an active
		// session also requires getCanControlPlayback(). Rewind and fast forward always require
		// it.
		if(audio != null && audio.isActive())
		{
			canControl = info.getCanControlPlayback();
		}

		final boolean enable = info.isButtonEnabledPlayPause() && canControl;
		this.setViewEnabled(button, enable);
	}

	/**
	 * @brief controls visible + enabled + image resource of the play/stop button
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewButtonPlayStop(ViewHolder h, INowPlayingButtonInfo info)
	{
		final int buttonId = this.mChrome.getButtonViewIdPlayStop();
		final ImageButton button = h.getImageButton(buttonId);
		if(button == null)
		{
			return;
		}

		final INowPlayingButtonInfo.ButtonStatePlayStop state = info.getButtonStatePlayStop();
		button.setImageResource(this.mChrome.getDrawableIdPlayStop(this.mContext, state));

		final boolean visible = info.isButtonVisiblePlayStop();
		this.setViewVisibility(button, visible);
		this.setButtonVisibility(h, buttonId, visible);

		this.setViewEnabled(button, info.isButtonEnabledPlayStop());
	}

	/**
	 * @brief controls visible + enabled of the preset button
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewButtonPreset(ViewHolder h, INowPlayingButtonInfo info)
	{
		final int viewId = this.mChrome.getButtonViewIdPreset();
		final ImageButton view = h.getImageButton(viewId);
		if(view == null)
		{
			return;
		}

		final INowPlayingButtonInfo.ButtonStatePreset state = info.getButtonStatePreset();
		view.setImageResource(this.mChrome.getDrawableIdPreset(this.mContext, state));

		this.setButtonVisibility(h, viewId, info.isButtonVisiblePreset());
		this.setViewEnabled(view, info.isButtonEnabledPreset());
	}

	/**
	 * @brief controls visible + enabled + image resource
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewButtonRecord(ViewHolder h, INowPlayingButtonInfo info)
	{
		final int buttonId = this.mChrome.getButtonViewIdRecord();
		final ImageButton button = h.getImageButton(buttonId);
		if(button == null)
		{
			return;
		}

		final INowPlayingButtonInfo.ButtonStateRecord state = info.getButtonStateRecord();
		button.setImageResource(this.mChrome.getDrawableIdRecord(this.mContext, state));

		this.setButtonVisibility(h, buttonId, info.isButtonVisibleRecord());
		this.setViewEnabled(button, info.isButtonEnabledRecord());
	}

	/**
	 * @brief controls visible + enabled of the rewind button
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewButtonRewind(ViewHolder h, INowPlayingButtonInfo info)
	{
		final int buttonId = this.mChrome.getButtonViewIdRewind();
		final ImageButton button = h.getImageButton(buttonId);
		if(button == null)
		{
			return;
		}

		button.setImageResource(this.mChrome.getDrawableIdRewind(this.mContext));
		this.setButtonVisibility(h, buttonId, info.isButtonVisibleRewind());

		final boolean enable = info.isButtonEnabledRewind() && info.getCanControlPlayback();
		this.setViewEnabled(button, enable);
	}

	/**
	 * @brief controls visible + enabled + image resource
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewButtonStop(ViewHolder h, INowPlayingButtonInfo info)
	{
		final int buttonId = this.mChrome.getButtonViewIdStop();
		final ImageButton button = h.getImageButton(buttonId);
		if(button == null)
		{
			return;
		}

		button.setImageResource(this.mChrome.getDrawableIdStop(this.mContext));
		this.setButtonVisibility(h, buttonId, info.isButtonVisibleStop());
		this.setViewEnabled(button, info.isButtonEnabledStop());
	}

	/**
	 * @brief adds an onClick listener on the control buttons and the clickable views
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewClickListeners(ViewHolder h, NowPlayingAppState info)
	{
		// One listener instance is shared by every clickable id and dispatches on the clicked
		// view's id.
		final NowPlayingViewOnClickListener listener = new NowPlayingViewAdapter.NowPlayingViewOnClickListener(this);
		this.adaptViewControlButtonClickListeners(h, info, listener);
		this.adaptViewImageClickListeners(h, info, listener);
	}

	/**
	 * @brief utility method used by all of the click handler adapters
	 *
	 * @param h the holder
	 * @param listener the listener to use for each and every view id
	 * @param ids the ids to add the click listener too
	 */
	private void adaptViewClickListeners(ViewHolder h, NowPlayingViewAdapter.NowPlayingViewOnClickListener listener, int[] ids)
	{
		// Ids with no view in the holder are skipped.
		for(int id: ids)
		{
			final View view = h.getView(id);
			if(view == null)
			{
				continue;
			}

			view.setOnClickListener(listener);
		}
	}

	/**
	 * @brief adds an onClick listener on the control buttons views
	 *
	 * @param h the view holder
	 * @param state the state object
	 * @param listener the listener to use
	 */
	private void adaptViewControlButtonClickListeners(ViewHolder h, NowPlayingAppState state, NowPlayingViewAdapter.NowPlayingViewOnClickListener listener)
	{
		final int[] ids = this.mChrome.getButtonViewIds(state.canRecord());
		// A null id array from the chrome means there are no control buttons to wire.
		if(ids == null)
		{
			return;
		}

		this.adaptViewClickListeners(h, listener, ids);
	}

	/**
	 * @brief adds an onClick listener on the 'special' views (for instance, artwork) views
	 *
	 * @param h the view holder
	 * @param state the state object
	 * @param listener the listener to use
	 */
	private void adaptViewImageClickListeners(ViewHolder h, NowPlayingAppState state, NowPlayingViewAdapter.NowPlayingViewOnClickListener listener)
	{
		final int[] ids = this.mChrome.getClickableViewIds(state.canRecord());
		// A null id array from the chrome means there are no extra clickable views.
		if(ids == null)
		{
			return;
		}

		this.adaptViewClickListeners(h, listener, ids);
	}

	/**
	 * @brief handles progress and timing info in the now playing view
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewProgressInfo(ViewHolder h, INowPlayingPositionInfo info)
	{
		this.adaptViewProgressInfoSeekBar(h, info);
		this.adaptViewProgressInfoTimePassed(h, info);
		this.adaptViewProgressInfoTimeLeft(h, info);
		this.adaptViewProgressInfoBitrate(h, info);
		this.adaptViewProgressInfoCodec(h, info);
	}

	/**
	 * @brief adapts the bitrate label of the current info
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewProgressInfoBitrate(ViewHolder h, INowPlayingPositionInfo info)
	{
		final TextView view = h.getTextView(this.mChrome.getViewIdBitrate());
		if(view == null)
		{
			return;
		}

		final boolean visible = info.isBitrateVisible();
		if(visible)
		{
			// The text is only refreshed while visible, so a hidden label keeps its previous text.
			final String text = info.getBitrate();
			view.setText(text);
		}

		this.setViewVisibility(view, visible);
	}

	/**
	 * @brief adapts the codec label of the current info
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewProgressInfoCodec(ViewHolder h, INowPlayingPositionInfo info)
	{
		final TextView view = h.getTextView(this.mChrome.getViewIdCodec());
		if(view == null)
		{
			return;
		}

		final boolean visible = info.isCodecVisible();
		if(visible)
		{
			// The text is only refreshed while visible, so a hidden label keeps its previous text.
			final String text = info.getCodec();
			view.setText(text);
		}

		this.setViewVisibility(view, visible);
	}

	/**
	 * @brief adapts the seekbar's current progress (amount played) of the current info
	 *
	 * only visible if the progress is visible
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewProgressInfoSeekBar(ViewHolder h, INowPlayingPositionInfo info)
	{
		final SeekBar view = h.getTuneInSeekBar(this.mChrome.getViewIdSeekBar());
		if(view == null)
		{
			return;
		}

		// enable or disable the seekbar based on whether the progress is visible
		boolean visibility = info.isProgressVisible();
		// Enabled, focusable and visible all follow isProgressVisible. Range and position values
		// are only pushed while the bar is visible, so a hidden bar keeps its last values.
		this.setViewEnabled(view, visibility);

		// set the focusability
		this.setViewFocusable(view, visibility);

		if(visibility)
		{
			view.setAllParameters(info.getProgressMin(),
				info.getProgressMax(),
				info.getProgressMinSecondary(),
				info.getProgressMaxSecondary(),
				info.getProgressCurrent());
			view.setUserSeekable(info.canSeek());
		}

		this.setViewVisibility(view, visibility, this.mChrome.getDefaultVisibilitySeekBar());
	}

	/**
	 * @brief adapts the text of the time left label
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewProgressInfoTimeLeft(ViewHolder h, INowPlayingPositionInfo info)
	{
		final TextView view = h.getTextView(this.mChrome.getViewIdTimeLeft());
		if(view == null)
		{
			return;
		}

		final String text = info.getProgressMaxLabel();
		view.setText(text);

		// Shown only when both the flag is set and the label text is non-empty.
		boolean visibility = info.isProgressMaxLabelVisible();
		if(visibility)
		{
			visibility = !TextUtils.isEmpty(text);
		}

		this.setViewVisibility(view, visibility);
	}

	/**
	 * @brief adapts the text of the time passed label
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewProgressInfoTimePassed(ViewHolder h, INowPlayingPositionInfo info)
	{
		final TextView view = h.getTextView(this.mChrome.getViewIdTimePassed());
		if(view == null)
		{
			return;
		}

		final String text = info.getProgressMinLabel();
		view.setText(text);

		// Visibility depends only on the text; there is no separate flag for this label.
		final boolean visible = !TextUtils.isEmpty(text);
		this.setViewVisibility(view, visible);
	}

	private void adaptViewShow(ViewHolder h, INowPlayingAudioInfo info)
	{
		final TextView view = h.getTextView(this.mChrome.getViewIdMetadataShow());
		if(view == null)
		{
			return;
		}

		// Filled from the primary title, the same text as the station view; hidden when it is
		// empty.
		final String text = info.getPrimaryAudioTitle();
		view.setText(text);

		final boolean visible = !TextUtils.isEmpty(text);
		this.setViewVisibility(view, visible);
	}

	private void adaptViewStation(ViewHolder h, INowPlayingAudioInfo info)
	{
		final TextView view = h.getTextView(this.mChrome.getViewIdMetadataStation());
		if(view == null)
		{
			return;
		}

		// Filled from the primary title; hidden when it is empty.
		final String text = info.getPrimaryAudioTitle();
		view.setText(text);

		final boolean visible = !TextUtils.isEmpty(text);
		this.setViewVisibility(view, visible);
	}

	/**
	 * @brief handles all the status info in the now playing view
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewStatusInfo(ViewHolder h, INowPlayingStatusInfo info)
	{
		this.adaptViewStatusInfoStatus(h, info);
		this.adaptViewStatusInfoLoading(h, info);
		this.adaptViewStatusInfoError(h, info);
		this.adaptViewStatusInfoWaiting(h, info);
		this.adaptViewStatusInfoConnecting(h, info);
		// Runs after the individual status views so the wrapper reflects the same state info.
		this.adaptViewStatusInfoStatusWrapper(h, info);
	}

	/**
	 * @brief controls visibility of the connecting image (if there should be one)
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewStatusInfoConnecting(ViewHolder h, INowPlayingStatusInfo info)
	{
		final boolean wantsVisible = info.isConnectingVisible();
		this.setViewVisibility(h, this.mChrome.getViewIdConnecting(), wantsVisible);
	}

	/**
	 * @brief controls visibility of the error image (if there should be one)
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewStatusInfoError(ViewHolder h, INowPlayingStatusInfo info)
	{
		final boolean wantsVisible = info.isErrorImageVisible();
		this.setViewVisibility(h, this.mChrome.getViewIdError(), wantsVisible);
	}

	/**
	 * @brief adapts the loading message and its wrapper
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	protected void adaptViewStatusInfoLoading(ViewHolder h, INowPlayingStatusInfo info)
	{
		final boolean wantsVisible = info.isLoadingVisible();

		final TextView view = h.getTextView(this.mChrome.getViewIdLoading());
		// The wrapper below follows the same flag even when the holder has no loading text view.
		if(view != null)
		{
			view.setText(info.getLoading());
			this.setViewVisibility(view, wantsVisible);
		}

		this.setViewVisibility(h, this.mChrome.getViewIdLoadingWrapper(), wantsVisible);
	}

	/**
	 * @brief adapts the status message
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewStatusInfoStatus(ViewHolder h, INowPlayingStatusInfo info)
	{
		final TextView view = h.getTextView(this.mChrome.getViewIdStatus());
		if(view == null)
		{
			return;
		}

		final String status = info.getStatus();
		view.setText(status);

		final boolean visible = info.isStatusVisible();
		this.setViewVisibility(view, visible);
	}

	/**
	 * @brief shows or hides the status view wrapper
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	protected void adaptViewStatusInfoStatusWrapper(ViewHolder h, INowPlayingStatusInfo info)
	{
		this.setViewVisibility(h, this.mChrome.getViewIdStatusWrapper(), info.isStatusWrapperVisible());
	}

	/**
	 * @brief controls visibility of the waiting image (if there should be one)
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	private void adaptViewStatusInfoWaiting(ViewHolder h, INowPlayingStatusInfo info)
	{
		final boolean wantsVisible = info.isWaitingImageVisible();
		this.setViewVisibility(h, this.mChrome.getViewIdWaiting(), wantsVisible);
	}

	/**
	 * @brief gets the current audio session from the now playing context
	 *
	 * @return - the valid audio session (or null)
	 */
	private AudioSession getAudio()
	{
		// May return null; every click handler checks for that before acting.
		return this.mNPContext.getTuneInAudio();
	}

	/**
	 * @brief cracks the supplied info, and returns the URL matching the source type given
	 *
	 * @param info the state info
	 * @param source the artwork source to retrieve the cracked url
	 * @return a valid url or null
	 */
	private String getUrlForSource(INowPlayingAudioInfo info, int source)
	{
		// Sources 2 and 4 map to the secondary url and 1 and 3 to the primary url. Any other
		// value, 0 included, yields null. The source number is also passed to adjustArtworkUrl, so
		// the same url may be adjusted differently per source.
		if(source == 2)
		{
			return info.getArtworkUrlSecondary();
		}

		if(source == 1)
		{
			return info.getArtworkUrlPrimary();
		}

		if(source == 3)
		{
			return info.getArtworkUrlPrimary();
		}

		if(source == 4)
		{
			return info.getArtworkUrlSecondary();
		}

		return null;
	}

	private void onButtonClickedFastForward()
	{
		final AudioSession audio = this.getAudio();
		if(audio == null)
		{
			Log.d(LOG_TAG, "onButtonClickedFastForward: invalid audio");
			return;
		}

		// Moves playback forward by 10 in the session's seek unit; rewind uses -10.
		audio.seekByOffset(10);
	}

	/**
	 * @brief called when the user clicks the play/pause button
	 *
	 * play resumes a paused session or starts playback, pause pauses it
	 *
	 * @param info the state info
	 */
	private void onButtonClickedPlayPause(NowPlayingAppState info)
	{
		final AudioSession audio = this.getAudio();
		if(audio == null)
		{
			Log.d(LOG_TAG, "onButtonClickedPlayPause: invalid audio");
			return;
		}

		final INowPlayingButtonInfo.ButtonStatePlayPause state = info.getButtonStatePlayPause();
		if(state == INowPlayingButtonInfo.ButtonStatePlayPause.PLAY)
		{
			// Play on a paused session resumes it. Any other state starts playback afresh with the
			// manual-restart item token and then calls onPlayed().
			if(info.getTuneInAudioState() == TuneInAudioState.Paused)
			{
				audio.resume();
				return;
			}
			else
			{
				final TuneConfig cfg = new TuneConfig().withItemToken(AnalyticsSettings.getItemTokenManualRestart());
				audio.play(cfg);
				this.onPlayed();
				return;
			}
		}

		// A play/pause state other than PLAY or PAUSE does nothing.
		if(state == INowPlayingButtonInfo.ButtonStatePlayPause.PAUSE)
		{
			audio.pause();
			return;
		}
	}

	/**
	 * @brief called when the user clicks the play/stop button
	 *
	 * play starts playback, stop stops it
	 *
	 * @param state the state info
	 */
	private void onButtonClickedPlayStop(NowPlayingAppState state)
	{
		final AudioSession audio = this.getAudio();
		if(audio == null)
		{
			Log.d(LOG_TAG, "onButtonClickedPlayStop: invalid audio");
			return;
		}

		final INowPlayingButtonInfo.ButtonStatePlayStop playStopState = state.getButtonStatePlayStop();
		{
			if(playStopState == INowPlayingButtonInfo.ButtonStatePlayStop.PLAY)
			{
				final TuneConfig cfg = new TuneConfig().withItemToken(AnalyticsSettings.getItemTokenManualRestart());
				audio.play(cfg);
				this.onPlayed();
				return;
			}

			// A play/stop state other than PLAY or STOP does nothing.
			if(playStopState == INowPlayingButtonInfo.ButtonStatePlayStop.STOP)
			{
				audio.stop();
				return;
			}
		}
	}

	/**
	 * @brief handles the user clicking on the preset button
	 */
	private void onButtonClickedPreset()
	{
		// The preset click needs an audio session even though the preset controller is called
		// without it. It does nothing when no preset controller was supplied.
		final AudioSession audio = this.getAudio();
		if(audio == null)
		{
			Log.d(LOG_TAG, "onButtonClickedPreset: invalid audio");
			return;
		}

		// sanity
		if(this.mPresetController == null)
		{
			return;
		}

		this.mPresetController.preset();
	}

	/**
	 * @brief called when the user clicks the record button
	 *
	 * requests the storage permission if needed, otherwise starts or stops recording
	 *
	 * @param info the state info
	 */
	private void onButtonClickedRecord(NowPlayingAppState info)
	{
		// do we have the rights?
		if(ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// The permission is requested only through a TuneInBaseActivity, with request code
			// 200. With any other activity the click just returns without recording.
			if(this.mActivity instanceof TuneInBaseActivity)
			{
				((TuneInBaseActivity) this.mActivity).checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 200, true);
			}

			return;
		}

		final AudioSession audio = this.getAudio();
		if(audio == null)
		{
			Log.d(LOG_TAG, "onButtonClickedRecord: invalid audio");
			return;
		}

		final INowPlayingButtonInfo.ButtonStateRecord state = info.getButtonStateRecord();
		if(state == INowPlayingButtonInfo.ButtonStateRecord.START_RECORDING)
		{
			// if we're not playing, kick off playback first
			if(new TuneInAudioStateHelper().isAny(info.getTuneInAudioState(), STATES_WHERE_WE_SHOULD_START_PLAYBACK_BEFORE_START_RECORDING))
			{
				final TuneConfig cfg = new TuneConfig();
				audio.play(cfg);
			}

			audio.startRecording();
			return;
		}

		// Any record state other than START_RECORDING stops recording.
		audio.stopRecording();
	}

	/**
	 * @brief called when the user clicks the rewind button
	 */
	private void onButtonClickedRewind()
	{
		final AudioSession audio = this.getAudio();
		if(audio == null)
		{
			Log.d(LOG_TAG, "onButtonClickedRewind: invalid audio");
			return;
		}

		audio.seekByOffset(-10);
	}

	/**
	 * @brief called when the user clicks the stop button
	 */
	private void onButtonClickedStop()
	{
		final AudioSession audio = this.getAudio();
		if(audio == null)
		{
			Log.d(LOG_TAG, "onButtonClickedStop: invalid audio");
			return;
		}

		audio.stop();
	}

	/**
	 * @brief handles the actual click, dispatching on the id of the clicked view
	 *
	 * @param v the view that was clicked
	 */
	private void onNowPlayingViewClicked(View v)
	{
		// get the view & state
		if(v == null)
		{
			Log.e(LOG_TAG, "onNowPlayingViewClicked: invalid view");
			return;
		}

		// Disabled views are ignored, so a disabled button does nothing even if its listener is
		// still set.
		if (!v.isEnabled())
		{
			Log.e(LOG_TAG, "onNowPlayingViewClicked: view is not enabled");
			return;
		}

		// Every handler needs the current state, so a click without one is dropped.
		final NowPlayingAppState state = this.mNPContext.getNowPlayingAppState();
		if(state == null)
		{
			Log.e(LOG_TAG, "onNowPlayingViewClicked: no now playing state");
			return;
		}

		// handle the play / pause button click
		final int id = v.getId();

		{
			final int buttonId = this.mChrome.getButtonViewIdPlayPause();
			final int containerId = this.mChrome.getContainerViewId(buttonId);
			// Checks run in this order and the first match wins. Both the button and its container
			// view dispatch to the same handler.
			if(id == buttonId || id == containerId)
			{
				this.onButtonClickedPlayPause(state);
				return;
			}
		}

		{
			final int buttonId = this.mChrome.getButtonViewIdPlayStop();
			final int containerId = this.mChrome.getContainerViewId(buttonId);
			if(id == buttonId || id == containerId)
			{
				this.onButtonClickedPlayStop(state);
				return;
			}
		}

		{
			final int buttonId = this.mChrome.getButtonViewIdStop();
			final int containerId = this.mChrome.getContainerViewId(buttonId);
			if(id == buttonId || id == containerId)
			{
				this.onButtonClickedStop();
				return;
			}
		}

		{
			final int buttonId = this.mChrome.getButtonViewIdRecord();
			final int containerId = this.mChrome.getContainerViewId(buttonId);
			if(id == buttonId || id == containerId)
			{
				this.onButtonClickedRecord(state);
				return;
			}
		}

		{
			final int buttonId = this.mChrome.getButtonViewIdRewind();
			final int containerId = this.mChrome.getContainerViewId(buttonId);
			if(id == buttonId || id == containerId)
			{
				this.onButtonClickedRewind();
				return;
			}
		}

		{
			final int buttonId = this.mChrome.getButtonViewIdFastForward();
			final int containerId = this.mChrome.getContainerViewId(buttonId);
			if(id == buttonId || id == containerId)
			{
				this.onButtonClickedFastForward();
				return;
			}
		}

		{
			final int buttonId = this.mChrome.getButtonViewIdPreset();
			final int containerId = this.mChrome.getContainerViewId(buttonId);
			if(id == buttonId || id == containerId)
			{
				this.onButtonClickedPreset();
				return;
			}
		}

		{
			// Donate clicks go to onButtonClickedDonate, which throws when no donate controller
			// was supplied.
			final int buttonId = this.mChrome.getViewIdDonate();
			final int containerId = this.mChrome.getContainerViewId(buttonId);
			if(id == buttonId || id == containerId)
			{
				this.onButtonClickedDonate(state);
				return;
			}
		}
	}

	/**
	 * @brief sets visibility on the button view, and on its container if there is one
	 *
	 * @param h the view holder
	 * @param id the button id
	 * @param visible true if the button and its container should be visible
	 */
	private void setButtonVisibility(ViewHolder h, int id, boolean visible)
	{
		// try to get the container id
		final int labelId = this.mChrome.getContainerViewId(id);

		// no container, do the button
		if(labelId <= 0)
		{
			this.setViewVisibility(h, id, visible);
			return;
		}

		// do both
		final int[] ids = new int[]{ labelId, id };
		this.setViewsVisibility(h, ids, visible, View.GONE);
	}

	/**
	 * @brief enables / disables a view
	 *
	 * @param view the view to look at
	 * @param enabled if the view should be enabled
	 */
	private void setViewEnabled(View view, boolean enabled)
	{
		// Only calls setEnabled when the state actually changes. onNowPlayingViewClicked ignores
		// clicks on disabled views, so this flag also gates the handlers.
		final boolean isEnabled = view.isEnabled();
		if(isEnabled == enabled)
		{
			return;
		}

		view.setEnabled(enabled);
	}

	/**
	 * @brief sets focusability on a view
	 *
	 * @param view the view to adjust
	 * @param focusable if the view should be focusable
	 */
	private void setViewFocusable(View view, boolean focusable)
	{
		// Only calls setFocusable when the value actually changes.
		final boolean isFocusable = view.isFocusable();
		if(isFocusable == focusable)
		{
			return;
		}

		view.setFocusable(focusable);
	}

	/**
	 * @brief overrideable API
	 *
	 * @param view the view to adapt
	 * @param info the info to adapt too
	 */
	public void adaptView(View view, NowPlayingAppState info)
	{
		// get the holder and cache
		ViewHolder h = (ViewHolder)view.getTag();
		if(h == null)
		{
			// The holder is built once per root view and cached in its tag. The root view's tag
			// must not be used for anything else, or the cast above fails.
			h = new ViewHolder<>(view, this.mChrome.getAllViewIds(), null);
			view.setTag(h);

			// add click listeners for the respective views
			this.adaptViewClickListeners(h, info);
		}

		// adapt the views
		this.adaptViewButtonInfo(h, info);
		this.adaptViewAudioInfo(h, info);
		this.adaptViewStatusInfo(h, info);
		this.adaptViewProgressInfo(h, info);
	}

	/**
	 * @brief adapts the visibility of the metadata container
	 *
	 * @param h the view holder
	 * @param info the state info
	 */
	protected void adaptViewMetadataContainer(ViewHolder h, NowPlayingAppState info)
	{
		this.adaptViewMetadataContainer(h, info.isMetadataContainerVisible());
	}

	/**
	 * @brief adapts the visibility of the metadata container
	 *
	 * @param h the view holder
	 * @param visible true if the container should be visible
	 */
	protected void adaptViewMetadataContainer(ViewHolder h, boolean visible)
	{
		this.setViewVisibility(h, this.mChrome.getViewIdMetadataContainer(), visible);
	}

	/**
	 * Throws IllegalStateException when the adapter was built without a donate controller.
	 * adaptViewAudioInfoDonate never touches the donate view in that case, but the chrome's
	 * clickable ids can still include it.
	 */
	public void onButtonClickedDonate(NowPlayingAppState state)
	{
		// sanity
		if(this.mDonateController == null)
		{
			throw new IllegalStateException("mDonateController is invalid");
		}

		// forward
		this.mDonateController.onDonate(this.mContext, state.getPrimaryAudioTitle(), state.getPrimaryAudioId(), state.getDonateObject());
	}

	/**
	 * Hook for subclasses, run after a play/pause or play/stop click starts playback. It is not
	 * run on resume or on the play started by recording.
	 */
	protected void onPlayed()
	{
	}

	/**
	 * @brief sets view visibility
	 *
	 * @param view the view to handle visiblity on
	 * @param wantsVisible true if the view will be visible otherwise GONE
	 */
	protected void setViewVisibility(View view, boolean wantsVisible)
	{
		this.setViewVisibility(view, wantsVisible, View.GONE);
	}

	/**
	 * @brief sets view visibility
	 *
	 * @param view the view to handle visiblity on
	 * @param wantsVisible true if the view will be visible
	 * @param defaultVisibility when wantsVisible == false, use this for the default visibility value
	 */
	protected void setViewVisibility(View view, boolean wantsVisible, int defaultVisibility)
	{
		if(view == null)
		{
			return;
		}

		// When not visible, defaultVisibility decides between GONE and INVISIBLE. INVISIBLE keeps
		// the layout space. A null view is ignored, and an unchanged value is not set again.
		final int visibility = wantsVisible ? View.VISIBLE : defaultVisibility;
		if(visibility == view.getVisibility())
		{
			return;
		}

		view.setVisibility(visibility);
	}

	/**
	 * @brief sets the visibility of a particular view
	 *
	 * @param holder the viewholder for this view
	 * @param id the id of the view
	 * @param wantsVisible true if the view should be visible
	 */
	protected void setViewVisibility(ViewHolder holder, int id, boolean wantsVisible)
	{
		// get da view
		final View view = holder.getView(id);

		// forward
		this.setViewVisibility(view, wantsVisible);
	}

	/**
	 * @brief sets the visibility of the views in the array, by calling setViewVisibility on each one
	 *
	 * @param holder the viewholder
	 * @param viewIds the ids of the views
	 * @param wantsVisible true if the views should be visible
	 * @param defaultVisibility when wantsVisible == false, use this for the default visibility value
	 */
	protected void setViewsVisibility(ViewHolder holder, int[] viewIds, boolean wantsVisible, int defaultVisibility)
	{
		for(int id: viewIds)
		{
			// get the current view (skipping ids without a view)
			final View view = holder.getView(id);
			// Ids with no view in the holder are skipped, so the array may list optional views.
			if(view == null)
			{
				continue;
			}

			this.setViewVisibility(view, wantsVisible, defaultVisibility);
		}
	}

	// nested classes
	/**
	 * @brief forwards clicks on the now playing views to the adapter
	 */
	private class NowPlayingViewOnClickListener implements View.OnClickListener
	{
		/**
		 * Keeps its own reference to the adapter; every click is forwarded to that adapter.
		 */
		private final NowPlayingViewAdapter mAdapter;

		NowPlayingViewOnClickListener(NowPlayingViewAdapter adapter)
		{
			this.mAdapter = adapter;
		}

		@Override
		public void onClick(View v)
		{
			this.mAdapter.onNowPlayingViewClicked(v);
		}
	}
}
