/*
 * Holds the now-playing screen's state as one mutable object: titles, artwork links, visibility
 * flags, button states, progress-bar values, the status panel, ad identifiers and playback
 * capabilities. A caller fills it through the setters, and readers see it through the four
 * implemented interfaces or the public getters. Each setter stores its argument exactly as given
 * and each getter returns the stored field, so the object never checks or derives anything except
 * in isPlaying. The constructor sets a known baseline before any setter runs.
 */
package tunein.nowplaying;

import tunein.player.TuneInAudioState;
import tunein.player.TuneInStationDonate;

public class NowPlayingAppState
		implements INowPlayingAudioInfo, INowPlayingButtonInfo, INowPlayingPositionInfo, INowPlayingStatusInfo {
	/**
	 * Evaluates to the simple class name, so it follows the class if it is renamed.
	 */
	private static final String LOG_TAG = NowPlayingAppState.class.getSimpleName();

	/**
	 * Not assigned in the constructor, so it stays at the int default of 0 until setAudioType is
	 * called; this class gives the numbers no meaning.
	 */
	private int audioType;
	private boolean isMusic;
	private boolean isPodcast;
	private boolean isRecording;
	private boolean isPlayingRecording;
	private boolean isPlayingPreroll;
	private boolean isMetadataContainerVisible;
	// titles and artwork
	private String primaryAudioTitle;
	/**
	 * Like the other title and artwork strings, this starts as null, and a reader must handle null
	 * until a setter supplies text.
	 */
	private String primaryAudioSubTitle;
	/**
	 * The secondary title and sub-title belong to the secondary panel, which has its own
	 * visibility flags below. Setting text here does not make it visible.
	 */
	private String mSecondaryAudioTitle;
	private String mSecondaryAudioSubTitle;
	private String artworkUrlPrimary;
	private String artworkUrlSecondary;
	// flags
	private boolean isTitlePrimaryVisible;
	private boolean isSubTitlePrimaryVisible;
	private boolean isTitleSecondaryVisible;
	private boolean isSubTitleSecondaryVisible;
	private boolean isArtworkPrimaryVisible;
	private boolean isArtworkSecondaryVisible;
	private boolean isStatusVisible;
	/**
	 * Nothing links this wrapper flag to isStatusVisible, isCodecVisible or isBitrateVisible. A
	 * caller that hides the wrapper but leaves the inner flags true gets exactly those stored
	 * values back.
	 */
	private boolean isStatusWrapperVisible;
	private boolean isErrorImageVisible;
	private boolean isWaitingImageVisible;
	private boolean isLoadingVisible;
	private boolean isConnectingVisible;
	private boolean isCodecVisible;
	private boolean isBitrateVisible;
	private boolean isInfinityVisible;
	private boolean isPreset;
	private boolean isDonateVisible;
	private boolean isAlarmReserve;
	private boolean isAlarmActive;
	private boolean isCasting;
	// flags for buttons
	private boolean isButtonVisiblePlayPause;
	private boolean isButtonEnabledPlayPause;
	/**
	 * Constructor default is PLAY. A setter can replace it with any enum value, including null.
	 */
	private ButtonStatePlayPause buttonStatePlayPause;
	private boolean isButtonVisiblePlayStop;
	private boolean isButtonEnabledPlayStop;
	private ButtonStatePlayStop buttonStatePlayStop;
	private boolean isButtonVisibleRecord;
	private boolean isButtonEnabledRecord;
	private ButtonStateRecord buttonStateRecord;
	private boolean isButtonVisibleStop;
	private boolean isButtonEnabledStop;
	private boolean mRewindVisible;
	private boolean mRewindEnabled;
	private boolean mFastForwardVisible;
	private boolean mFastForwardEnabled;
	private boolean isButtonVisiblePreset;
	private boolean isButtonEnabledPreset;
	private ButtonStatePreset buttonStatePreset;
	private boolean isButtonVisibleClose;
	private boolean isButtonEnabledClose;
	/**
	 * This is the only capability the constructor turns on, so playback counts as controllable
	 * until setCanControlPlayback(false) is called.
	 */
	private boolean mCanControlPlayback;
	// fields for progress bar
	private boolean isProgressVisible;
	/**
	 * The four bounds and the current position are untyped longs with no unit stated here. They
	 * start at 0, and no rule such as min <= current <= max is enforced.
	 */
	private long progressMinSecondary;
	private long progressMin;
	private long progressMaxSecondary;
	private long progressMax;
	private long progressCurrent;
	/**
	 * The labels are kept apart from the numbers, so each label must be updated with its value. A
	 * new progressCurrent does not reformat progressCurrentLabel.
	 */
	private String progressCurrentLabel;
	private String progressMinLabel;
	private String progressMaxLabel;
	private boolean isProgressMaxLabelVisible;
	// fields for status panel
	private String codec;
	/**
	 * Null until setTuneInAudioState runs. This is the only field that isPlaying reads.
	 */
	private TuneInAudioState tuneInAudioState;
	private String status;
	private String bitrate;
	private String loading;
	/**
	 * Independent of tuneInAudioState: the state can be Buffering while this flag is false, or the
	 * reverse.
	 */
	private boolean isBuffering;
	private String primaryAudioId;
	private String secondaryAudioId;
	// fields for ads
	private String playTimeSessionId;
	private String programId;
	private String stationId;
	private boolean areAdsEligible;
	// playback capabilities
	private boolean mCanRecord = false;
	private boolean mCanPause;
	private boolean mCanSeek;
	/**
	 * Only the reference is kept, so getDonateObject returns the very object passed to
	 * setDonateObject.
	 */
	private TuneInStationDonate donateObject;

	/**
	 * Resets the flags, titles and identifiers to null or false. The button enums start at PLAY,
	 * PLAY, START_RECORDING and ADD_PRESET. Fields it skips, such as audioType, the progress
	 * values and tuneInAudioState, keep Java defaults of 0 or null.
	 */
	public NowPlayingAppState() {

		// clear all internal fields
		isMusic = false;
		isPodcast = false;
		isRecording = false;
		isPlayingRecording = false;
		isPlayingPreroll = false;
		isMetadataContainerVisible = false;


		this.primaryAudioTitle = null;
		this.primaryAudioSubTitle = null;
		this.mSecondaryAudioTitle = null;
		this.mSecondaryAudioSubTitle = null;
		this.artworkUrlPrimary = null;
		this.artworkUrlSecondary = null;

		this.isTitlePrimaryVisible = false;
		this.isSubTitlePrimaryVisible = false;
		this.isTitleSecondaryVisible = false;
		this.isSubTitleSecondaryVisible = false;
		this.isArtworkPrimaryVisible = false;
		this.isArtworkSecondaryVisible = false;

		this.isPreset = false;
		this.isDonateVisible = false;
		this.isInfinityVisible = false;
		this.isCasting = false;

		this.isButtonEnabledPlayPause = false;
		this.isButtonVisiblePlayPause = false;
		this.buttonStatePlayPause = INowPlayingButtonInfo.ButtonStatePlayPause.PLAY;

		this.isButtonEnabledPlayStop = false;
		this.isButtonVisiblePlayStop = false;
		this.buttonStatePlayStop = INowPlayingButtonInfo.ButtonStatePlayStop.PLAY;

		this.isButtonEnabledRecord = false;
		this.isButtonVisibleRecord = false;
		this.buttonStateRecord = INowPlayingButtonInfo.ButtonStateRecord.START_RECORDING;

		this.isButtonEnabledStop = false;
		this.isButtonVisibleStop = false;
		this.mRewindEnabled = false;
		this.mRewindVisible = false;
		this.mFastForwardEnabled = false;
		this.mFastForwardVisible = false;
		this.isButtonVisiblePreset = false;
		this.isButtonEnabledPreset = false;
		this.buttonStatePreset = INowPlayingButtonInfo.ButtonStatePreset.ADD_PRESET;
		this.isButtonEnabledClose = false;
		this.isButtonVisibleClose = false;
		// Unlike the surrounding capability flags, this one starts true.
		this.mCanControlPlayback = true;
		this.mCanSeek = false;
		this.mCanPause = false;

		this.playTimeSessionId = null;
		this.programId = null;
		this.stationId = null;
		this.areAdsEligible = false;
	}

	/**
	 * False from construction until setCanPause(true) is called.
	 */
	public boolean canPause() {
		return mCanPause;
	}

	public boolean canRecord() {
		return mCanRecord;
	}

	/**
	 * False from construction until setCanSeek(true) is called.
	 */
	@Override
	public boolean canSeek() {
		return mCanSeek;
	}

	@Override
	public String getArtworkUrlPrimary() {
		return this.artworkUrlPrimary;
	}

	@Override
	public String getArtworkUrlSecondary() {
		return this.artworkUrlSecondary;
	}

	/**
	 * Returns 0 if setAudioType was never called.
	 */
	public int getAudioType() {
		return this.audioType;
	}

	public boolean isPlayingPreroll() {
		return this.isPlayingPreroll;
	}

	/**
	 * @return visibility of the title in the primary audio panel
	 */
	@Override
	public boolean isTitlePrimaryVisible() {
		return this.isTitlePrimaryVisible;
	}

	/**
	 * @return visibility of the sub-title in the primary audio panel
	 */
	@Override
	public boolean isSubTitlePrimaryVisible() {
		return this.isSubTitlePrimaryVisible;
	}

	/**
	 * Null until setPrimaryAudioId runs; the constructor does not touch it.
	 */
	public String getPrimaryAudioId() {
		return this.primaryAudioId;
	}

	/**
	 * @return status visibility
	 */
	@Override
	public boolean isStatusVisible() {
		return this.isStatusVisible;
	}

	/**
	 * @return wrapper's visibility for codec/bitrate/status
	 */
	@Override
	public boolean isStatusWrapperVisible() {
		return this.isStatusWrapperVisible;
	}

	/**
	 * @return error image visibility for the primary audio
	 */
	@Override
	public boolean isErrorImageVisible() {
		return this.isErrorImageVisible;
	}

	/**
	 * @return waiting image visibility for the primary audio
	 */
	@Override
	public boolean isWaitingImageVisible() {
		return this.isWaitingImageVisible;
	}

	/**
	 * @return loading image (spinner) visibility for the primary audio
	 */
	@Override
	public boolean isLoadingVisible() {
		return this.isLoadingVisible;
	}

	/**
	 * @return connecting image (spinner) visibility
	 */
	@Override
	public boolean isConnectingVisible() {
		return this.isConnectingVisible;
	}

	/**
	 * @return audio codec visibility
	 */
	@Override
	public boolean isCodecVisible() {
		return this.isCodecVisible;
	}

	/**
	 * @return audio bitrate visibility
	 */
	@Override
	public boolean isBitrateVisible() {
		return this.isBitrateVisible;
	}

	/**
	 * @return visibility of infinity symbol in metadata
	 */
	@Override
	public boolean isInfinityVisible() {
		return this.isInfinityVisible;
	}

	/**
	 * @return visibility of the audio title in secondary player
	 */
	@Override
	public boolean isTitleSecondaryVisible() {
		return this.isTitleSecondaryVisible;
	}

	/**
	 * @return visibility of the audio sub-title in secondary player
	 */
	@Override
	public boolean isSubTitleSecondaryVisible() {
		return this.isSubTitleSecondaryVisible;
	}

	/**
	 * This flag and donateObject are set separately, so it can be true while getDonateObject still
	 * returns null.
	 */
	@Override
	public boolean isDonateVisible() {
		return this.isDonateVisible;
	}

	/**
	 * The alarm flags are not reset by the constructor and default to false.
	 */
	public boolean isAlarmReserve() {
		return this.isAlarmReserve;
	}

	public boolean isAlarmActive() {
		return this.isAlarmActive;
	}

	/**
	 * @return play-pause button is enabled
	 */
	@Override
	public boolean isButtonEnabledPlayPause() {
		return this.isButtonEnabledPlayPause;
	}

	/**
	 * @return play-pause button is visible
	 */
	@Override
	public boolean isButtonVisiblePlayPause() {
		return this.isButtonVisiblePlayPause;
	}

	/**
	 * @return state of play-pause button
	 */
	@Override
	public ButtonStatePlayPause getButtonStatePlayPause() {
		return this.buttonStatePlayPause;
	}

	/**
	 * @return play-stop button is enabled
	 */
	@Override
	public boolean isButtonEnabledPlayStop() {
		return this.isButtonEnabledPlayStop;
	}

	/**
	 * @return play-stop button is visible
	 */
	@Override
	public boolean isButtonVisiblePlayStop() {
		return this.isButtonVisiblePlayStop;
	}

	/**
	 * @return state of play-stop button
	 */
	@Override
	public ButtonStatePlayStop getButtonStatePlayStop() {
		return this.buttonStatePlayStop;
	}

	/**
	 * @return record button is enabled
	 */
	@Override
	public boolean isButtonEnabledRecord() {
		return this.isButtonEnabledRecord;
	}

	/**
	 * @return record button is visible
	 */
	@Override
	public boolean isButtonVisibleRecord() {
		return this.isButtonVisibleRecord;
	}

	/**
	 * @return state of the record button
	 */
	@Override
	public ButtonStateRecord getButtonStateRecord() {
		return this.buttonStateRecord;
	}

	@Override
	public boolean isButtonEnabledStop() {
		return this.isButtonEnabledStop;
	}

	@Override
	public boolean isButtonVisibleStop() {
		return this.isButtonVisibleStop;
	}

	@Override
	public boolean isButtonVisiblePreset() {
		return this.isButtonVisiblePreset;
	}

	/**
	 * The rewind and fast-forward getters read the m-prefixed fields, which the
	 * setButtonVisibleRewind and setButtonEnabledRewind family of setters write.
	 */
	@Override
	public boolean isButtonVisibleRewind() {
		return mRewindVisible;
	}

	@Override
	public boolean isButtonEnabledPreset() {
		return this.isButtonEnabledPreset;
	}

	@Override
	public boolean isButtonEnabledRewind() {
		return mRewindEnabled;
	}

	@Override
	public ButtonStatePreset getButtonStatePreset() {
		return this.buttonStatePreset;
	}

	@Override
	public boolean isButtonVisibleFastForward() {
		return mFastForwardVisible;
	}

	@Override
	public boolean isButtonEnabledFastForward() {
		return mFastForwardEnabled;
	}

	/**
	 * @return progress bar visibility
	 */
	@Override
	public boolean isProgressVisible() {
		return this.isProgressVisible;
	}

	/**
	 * @return secondary progress bar min position
	 */
	@Override
	public long getProgressMinSecondary() {
		return this.progressMinSecondary;
	}

	/**
	 * @return primary progress bar min position
	 */
	@Override
	public long getProgressMin() {
		return this.progressMin;
	}

	/**
	 * @return secondary progress bar max position
	 */
	@Override
	public long getProgressMaxSecondary() {
		return this.progressMaxSecondary;
	}

	/**
	 * @return primary progress bar max position
	 */
	@Override
	public long getProgressMax() {
		return this.progressMax;
	}

	/**
	 * @return the current position of progress bar
	 */
	@Override
	public long getProgressCurrent() {
		return this.progressCurrent;
	}

	/**
	 * Only reports the stored flag; it does not check whether progressMaxLabel is null.
	 */
	@Override
	public boolean isProgressMaxLabelVisible() {
		return this.isProgressMaxLabelVisible;
	}

	@Override
	public String getProgressMinLabel() {
		return this.progressMinLabel;
	}

	@Override
	public String getProgressMaxLabel() {
		return this.progressMaxLabel;
	}

	/**
	 * Returns whatever string was last given to setCodec, or null if it was never set.
	 */
	@Override
	public String getCodec() {
		return this.codec;
	}

	/**
	 * Returns the stored reference, so changes made through it are seen by every holder of that
	 * object.
	 */
	@Override
	public TuneInStationDonate getDonateObject() {
		return this.donateObject;
	}

	public String getSecondaryAudioId() {
		return this.secondaryAudioId;
	}

	@Override
	public String getBitrate() {
		return this.bitrate;
	}

	@Override
	public String getStatus() {
		return this.status;
	}

	/**
	 * May return null before any state is set; isPlaying handles that case.
	 */
	public TuneInAudioState getTuneInAudioState() {
		return this.tuneInAudioState;
	}

	@Override
	public String getLoading() {
		return this.loading;
	}

	/**
	 * @return primary title
	 */
	@Override
	public String getPrimaryAudioTitle() {
		return this.primaryAudioTitle;
	}

	/**
	 * @return primary sub-title
	 */
	@Override
	public String getPrimaryAudioSubTitle() {
		return this.primaryAudioSubTitle;
	}

	/**
	 * @return secondary title
	 */
	@Override
	public String getSecondaryAudioTitle() {
		return this.mSecondaryAudioTitle;
	}

	/**
	 * @return secondary sub-title
	 */
	@Override
	public String getSecondaryAudioSubTitle() {
		return this.mSecondaryAudioSubTitle;
	}

	/**
	 * True by default, as set in the constructor.
	 */
	@Override
	public boolean getCanControlPlayback() {
		return mCanControlPlayback;
	}

	/**
	 * Counts three states as playing. Playing, Buffering or Paused returns true, so a paused
	 * stream still reports true. Any other state returns false. If the state was never set, the
	 * field is null and each == test fails, so the result is false with no exception.
	 */
	public final boolean isPlaying() {
		return tuneInAudioState == TuneInAudioState.Playing || tuneInAudioState == TuneInAudioState.Buffering || tuneInAudioState == TuneInAudioState.Paused;
	}

	public boolean isPlayingRecording() {
		return isPlayingRecording;
	}

	public boolean isMetadataContainerVisible() {
		return isMetadataContainerVisible;
	}

	/**
	 * Stores the number unchecked; no range is enforced.
	 */
	public void setAudioType(final int type) {
		this.audioType = type;
	}

	public void setAreAdsEligible(final boolean areAdsEligible) {
		this.areAdsEligible = areAdsEligible;
	}

	public void setArtworkUrlPrimary(final String urlString) {
		this.artworkUrlPrimary = urlString;
	}

	public void setArtworkUrlSecondary(final String urlString) {
		this.artworkUrlSecondary = urlString;
	}

	public void setBitrate(final String bitrate) {
		this.bitrate = bitrate;
	}

	/**
	 * Each setter below only assigns its field. None updates related flags, so keeping a control's
	 * visibility, enabled flag and state consistent is the caller's job.
	 */
	public void setButtonEnabledClose(final boolean isButtonEnabledClose) {
		this.isButtonEnabledClose = isButtonEnabledClose;
	}

	public void setButtonEnabledFastForward(final boolean fastForwardEnabled) {
		this.mFastForwardEnabled = fastForwardEnabled;
	}

	public void setButtonEnabledPlayPause(final boolean isButtonEnabledPlayPause) {
		this.isButtonEnabledPlayPause = isButtonEnabledPlayPause;
	}

	public void setButtonEnabledPlayStop(final boolean isButtonEnabledPlayStop) {
		this.isButtonEnabledPlayStop = isButtonEnabledPlayStop;
	}

	public void setButtonEnabledRecord(final boolean isButtonEnabledRecord) {
		this.isButtonEnabledRecord = isButtonEnabledRecord;
	}

	/**
	 * The parameter name matches the field, and the this. prefix makes the assignment reach the
	 * field.
	 */
	public void setButtonEnabledRewind(final boolean mRewindEnabled) {
		this.mRewindEnabled = mRewindEnabled;
	}

	public void setButtonEnabledStop(final boolean isButtonEnabledStop) {
		this.isButtonEnabledStop = isButtonEnabledStop;
	}

	/**
	 * Accepts null, which replaces the PLAY default; getButtonStatePlayPause then returns null.
	 */
	public void setButtonStatePlayPause(final ButtonStatePlayPause buttonStatePlayPause) {
		this.buttonStatePlayPause = buttonStatePlayPause;
	}

	public void setButtonStatePlayStop(final ButtonStatePlayStop buttonStatePlayStop) {
		this.buttonStatePlayStop = buttonStatePlayStop;
	}

	public void setButtonStatePreset(final ButtonStatePreset buttonStatePreset) {
		this.buttonStatePreset = buttonStatePreset;
	}

	/**
	 * Replaces the START_RECORDING default with the given value, null included.
	 */
	public void setButtonStateRecord(final ButtonStateRecord buttonStateRecord) {
		this.buttonStateRecord = buttonStateRecord;
	}

	public void setButtonVisibleClose(final boolean isButtonVisibleClose) {
		this.isButtonVisibleClose = isButtonVisibleClose;
	}

	public void setButtonVisibleFastForward(final boolean fastForwardVisible) {
		this.mFastForwardVisible = fastForwardVisible;
	}

	public void setButtonVisiblePlayPause(final boolean isButtonVisiblePlayPause) {
		this.isButtonVisiblePlayPause = isButtonVisiblePlayPause;
	}

	public void setButtonVisiblePlayStop(final boolean isButtonVisiblePlayStop) {
		this.isButtonVisiblePlayStop = isButtonVisiblePlayStop;
	}

	public void setButtonVisibleRecord(final boolean isButtonVisibleRecord) {
		this.isButtonVisibleRecord = isButtonVisibleRecord;
	}

	public void setButtonVisibleRewind(final boolean mRewindVisible) {
		this.mRewindVisible = mRewindVisible;
	}

	public void setButtonVisibleStop(final boolean isButtonVisibleStop) {
		this.isButtonVisibleStop = isButtonVisibleStop;
	}

	/**
	 * Passing false is the only way to turn off the constructor's true default.
	 */
	public void setCanControlPlayback(final boolean canControlPlayback) {
		mCanControlPlayback = canControlPlayback;
	}

	public void setCanPause(final boolean canPause) {
		mCanPause = canPause;
	}

	public void setCanRecord(final boolean canRecord) {
		mCanRecord = canRecord;
	}

	public void setCanSeek(final boolean canSeek) {
		mCanSeek = canSeek;
	}

	public void setCodec(final String codec) {
		this.codec = codec;
	}

	/**
	 * Keeps the caller's object by reference and does not change isDonateVisible.
	 */
	public void setDonateObject(final TuneInStationDonate donateObject) {
		this.donateObject = donateObject;
	}

	/**
	 * Writes isAlarmActive, which isAlarmActive() reads; isAlarmReserve is left unchanged.
	 */
	public void setIsAlarmActive(final boolean mIsAlarmActive) {
		this.isAlarmActive = mIsAlarmActive;
	}

	public void setIsAlarmReserve(final boolean mIsAlarmReserve) {
		this.isAlarmReserve = mIsAlarmReserve;
	}

	public void setIsArtworkPrimaryVisible(final boolean isArtworkPrimaryVisible) {
		this.isArtworkPrimaryVisible = isArtworkPrimaryVisible;
	}

	public void setIsArtworkSecondaryVisible(final boolean isArtworkSecondaryVisible) {
		this.isArtworkSecondaryVisible = isArtworkSecondaryVisible;
	}

	public void setIsBitrateVisible(final boolean isBitrateVisible) {
		this.isBitrateVisible = isBitrateVisible;
	}

	/**
	 * Does not change tuneInAudioState, so isPlaying ignores this flag.
	 */
	public void setIsBuffering(final boolean isBuffering) {
		this.isBuffering = isBuffering;
	}

	public void setIsButtonEnabledPreset(final boolean isButtonEnabledPreset) {
		this.isButtonEnabledPreset = isButtonEnabledPreset;
	}

	public void setIsButtonVisiblePreset(final boolean isButtonVisiblePreset) {
		this.isButtonVisiblePreset = isButtonVisiblePreset;
	}

	public void setIsCasting(final boolean isCasting) {
		this.isCasting = isCasting;
	}

	public void setIsCodecVisible(final boolean isCodecVisible) {
		this.isCodecVisible = isCodecVisible;
	}

	public void setIsConnectingVisible(final boolean isConnectingVisible) {
		this.isConnectingVisible = isConnectingVisible;
	}

	public void setIsDonateVisible(final boolean isDonateVisible) {
		this.isDonateVisible = isDonateVisible;
	}

	public void setIsErrorImageVisible(final boolean isErrorImageVisible) {
		this.isErrorImageVisible = isErrorImageVisible;
	}

	public void setIsInfinityVisible(final boolean isInfinityVisible) {
		this.isInfinityVisible = isInfinityVisible;
	}

	public void setIsLoadingVisible(final boolean isLoadingVisible) {
		this.isLoadingVisible = isLoadingVisible;
	}

	public void setIsMetadataContainerVisible(final boolean isMetadataContainerVisible) {
		this.isMetadataContainerVisible = isMetadataContainerVisible;
	}

	/**
	 * Read back through isPlayingPreroll; nothing else in the class reacts to it.
	 */
	public void setIsPlayingPreroll(boolean isPlayingPreroll) {
		this.isPlayingPreroll = isPlayingPreroll;
	}

	public void setIsPlayingRecording(boolean isPlayingRecording) {
		this.isPlayingRecording = isPlayingRecording;
	}

	public void setIsPodcast(final boolean isPodcast) {
		this.isPodcast = isPodcast;
	}

	public void setIsPreset(final boolean isPreset) {
		this.isPreset = isPreset;
	}

	/**
	 * Separate from setProgressMaxLabel, so a label can be stored while hidden, or shown while
	 * null.
	 */
	public void setIsProgressMaxLabelVisible(final boolean isProgressMaxLabelVisible) {
		this.isProgressMaxLabelVisible = isProgressMaxLabelVisible;
	}

	public void setIsProgressVisible(final boolean isProgressVisible) {
		this.isProgressVisible = isProgressVisible;
	}

	public void setIsRecording(final boolean isRecording) {
		this.isRecording = isRecording;
	}

	public void setIsStatusVisible(final boolean isStatusVisible) {
		this.isStatusVisible = isStatusVisible;
	}

	public void setIsStatusWrapperVisible(final boolean isStatusWrapperVisible) {
		this.isStatusWrapperVisible = isStatusWrapperVisible;
	}

	public void setIsWaitingImageVisible(final boolean isWaitingImageVisible) {
		this.isWaitingImageVisible = isWaitingImageVisible;
	}

	public void setLoading(final String loading) {
		this.loading = loading;
	}

	public void setPlayTimeSessionId(final String playTimeSessionId) {
		this.playTimeSessionId = playTimeSessionId;
	}

	public void setPrimaryAudioId(final String primaryAudioId) {
		this.primaryAudioId = primaryAudioId;
	}

	public void setPrimaryAudioSubTitle(String primarySubTitle) {
		this.primaryAudioSubTitle = primarySubTitle;
	}

	public void setPrimaryAudioTitle(final String primaryAudioTitle) {
		this.primaryAudioTitle = primaryAudioTitle;
	}

	public void setProgramId(final String programId) {
		this.programId = programId;
	}

	/**
	 * Not clamped: a current of 120 with progressMax 100 is stored and returned as 120.
	 */
	public void setProgressCurrent(final long progressCurrent) {
		this.progressCurrent = progressCurrent;
	}

	/**
	 * Stored only; the numeric progressCurrent is not changed.
	 */
	public void setProgressCurrentLabel(final String progressCurrentLabel) {
		this.progressCurrentLabel = progressCurrentLabel;
	}

	/**
	 * Not compared with progressMin, so a max below the min is kept as given.
	 */
	public void setProgressMax(final long progressMax) {
		this.progressMax = progressMax;
	}

	public void setProgressMaxLabel(final String progressMaxLabel) {
		this.progressMaxLabel = progressMaxLabel;
	}

	public void setProgressMaxSecondary(final long progressMaxSecondary) {
		this.progressMaxSecondary = progressMaxSecondary;
	}

	public void setProgressMin(final long progressMin) {
		this.progressMin = progressMin;
	}

	public void setProgressMinLabel(final String progressMinLabel) {
		this.progressMinLabel = progressMinLabel;
	}

	/**
	 * The secondary min and max are separate from the primary ones, and setting one pair leaves
	 * the other alone.
	 */
	public void setProgressMinSecondary(final long progressMinSecondary) {
		this.progressMinSecondary = progressMinSecondary;
	}

	public void setSecondaryAudioId(final String secondaryAudioId) {
		this.secondaryAudioId = secondaryAudioId;
	}

	/**
	 * Writes the m-prefixed field that getSecondaryAudioSubTitle returns.
	 */
	public void setSecondaryAudioSubTitle(String secondarySubTitle) {
		this.mSecondaryAudioSubTitle = secondarySubTitle;

	}

	public void setSecondaryAudioTitle(String secondaryTitle) {
		this.mSecondaryAudioTitle = secondaryTitle;
	}

	public void setStationId(final String stationId) {
		this.stationId = stationId;
	}

	/**
	 * Does not change isStatusVisible; text and visibility are set separately.
	 */
	public void setStatus(final String status) {
		this.status = status;
	}

	/**
	 * The title and sub-title visibility setters drop the "Is" prefix that most other flag setters
	 * use.
	 */
	public void setSubTitlePrimaryVisible(boolean isVisible) {
		this.isSubTitlePrimaryVisible = isVisible;

	}

	public void setSubTitleSecondaryVisible(boolean isVisible) {
		this.isSubTitleSecondaryVisible = isVisible;

	}

	public void setTitlePrimaryVisible(boolean isVisible) {
		this.isTitlePrimaryVisible = isVisible;
	}

	public void setTitleSecondaryVisible(boolean isVisible) {
		this.isTitleSecondaryVisible = isVisible;
	}

	/**
	 * Takes effect at once in isPlaying. Setting Paused makes it return true, and passing null
	 * makes it return false.
	 */
	public void setTuneInAudioState(final TuneInAudioState state) {
		this.tuneInAudioState = state;
	}
}
