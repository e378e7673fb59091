/*
 * Copies one AudioSession snapshot into a NowPlayingAppState. adaptState sets the basic flags and
 * then calls four private steps, each filling one group of fields: titles and artwork, buttons,
 * position and progress labels, and status texts. The steps read only the session and the audio
 * state decoded once at the top. The adapter keeps nothing between calls except the Context, used
 * for status strings, and a TuneInAudioStateHelper that classes states as playing or connecting.
 * Each field set here is written on every call, null or false included, so values from an earlier
 * session do not linger.
 */
package tunein.nowplaying;

import android.content.Context;
import android.text.TextUtils;

import tunein.audio.audiosession.model.AudioSession;
import tunein.library.R;
import tunein.log.LogHelper;
import tunein.player.TuneInAudioState;
import tunein.player.TuneInAudioType;
import tunein.player.TuneInStationDonate;
import tunein.ui.helpers.UIUtils;

import utility.GuideItemUtils;

/**
 * Fills a NowPlayingAppState from an audio session: state, titles and artwork, position and
 * buffer, button states (play, stop, record, preset), donate and status texts. Positions are in
 * ms, their labels in time of day format from seconds.
 */
public class NowPlayingStateAdapter {
    private static final String LOG_TAG = LogHelper.getTag(NowPlayingStateAdapter.class);

    private final Context mContext;
    private final TuneInAudioStateHelper mStateHelper = new TuneInAudioStateHelper();

    public NowPlayingStateAdapter(Context context) {
        mContext = context;
    }

    /**
     * The int state is decoded once here and passed to the steps that need it.
     */
    public void adaptState(NowPlayingAppState state, AudioSession audioSession) {
        TuneInAudioState audioState = TuneInAudioState.fromInt(audioSession.getState());
        state.setTuneInAudioState(audioState);
        state.setAudioType(audioSession.getType());
        state.setCanControlPlayback(audioSession.getCanControlPlayback());
        // Preroll is inferred only from the session refusing playback control; no separate preroll
        // flag is read.
        state.setIsPlayingPreroll(!audioSession.getCanControlPlayback());
        state.setIsPodcast(audioSession.isPodcast());
        // A recording is recognised by comparing the session's int type with the ordinal of
        // Recording, so the int types must follow that enum's order.
        state.setIsPlayingRecording(audioSession.getType() == TuneInAudioType.Recording.ordinal());
        state.setIsRecording(audioSession.isRecording());
        state.setIsBuffering(audioState == TuneInAudioState.Buffering);
        adaptAudioInfo(state, audioSession);
        adaptButtons(state, audioSession, audioState);
        adaptPosition(state, audioSession);
        adaptStatus(state, audioSession, audioState);
    }

    /**
     * The item as primary, the song (artist and title) as secondary; while the song is known the
     * primary subtitle shows it, else the item's own subtitle.
     */
    private void adaptAudioInfo(NowPlayingAppState state, AudioSession audioSession) {
        String title = UIUtils.getTitle(audioSession);
        String song = UIUtils.getSecondaryTitle(audioSession, null);
        // A non-empty secondary title takes over the primary subtitle; otherwise the session's own
        // primary subtitle is used.
        String subtitle = TextUtils.isEmpty(song) ? audioSession.getPrimaryAudioSubtitle() : song;
        state.setPrimaryAudioId(audioSession.getPrimaryAudioGuideId());
        state.setSecondaryAudioId(audioSession.getSecondaryAudioGuideId());
        // The station id is the same guide id as the primary audio.
        state.setStationId(audioSession.getPrimaryAudioGuideId());
        state.setPrimaryAudioTitle(title);
        state.setPrimaryAudioSubTitle(subtitle);
        state.setSecondaryAudioTitle(audioSession.getSecondaryAudioTitle());
        state.setSecondaryAudioSubTitle(audioSession.getSecondaryAudioSubtitle());
        state.setTitlePrimaryVisible(!TextUtils.isEmpty(title));
        state.setSubTitlePrimaryVisible(!TextUtils.isEmpty(subtitle));
        state.setTitleSecondaryVisible(!TextUtils.isEmpty(audioSession.getSecondaryAudioTitle()));
        state.setSubTitleSecondaryVisible(!TextUtils.isEmpty(audioSession.getSecondaryAudioSubtitle()));
        // The metadata container shows if either primary text is non-empty; the secondary texts do
        // not count.
        state.setIsMetadataContainerVisible(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(subtitle));
        state.setArtworkUrlPrimary(audioSession.getPrimaryImageUrl());
        state.setArtworkUrlSecondary(audioSession.getSecondaryImageUrl());
        state.setIsArtworkPrimaryVisible(!TextUtils.isEmpty(audioSession.getPrimaryImageUrl()));
        state.setIsArtworkSecondaryVisible(!TextUtils.isEmpty(audioSession.getSecondaryImageUrl()));
        // Donating needs only a non-empty URL; the donation text may be empty.
        boolean canDonate = !TextUtils.isEmpty(audioSession.getDonationUrl());
        state.setDonateObject(canDonate ? new TuneInStationDonate(audioSession.getDonationUrl(), audioSession.getDonationText()) : null);
        state.setIsDonateVisible(canDonate);
    }

    /**
     * Play/pause pauses while playing and plays otherwise; rewind works while there is buffer
     * behind, fast forward while there is buffer ahead; preset for what can be followed; record
     * while a recordable item plays.
     */
    private void adaptButtons(NowPlayingAppState state, AudioSession audioSession, TuneInAudioState audioState) {
        // The helper decides which states count as playing, and the Pause and Stop faces show for
        // exactly those states.
        boolean playing = mStateHelper.isPlayingState(audioState);
        boolean active = audioSession.isActive();
        state.setCanPause(playing);
        state.setButtonVisiblePlayPause(true);
        state.setButtonEnabledPlayPause(true);
        state.setButtonStatePlayPause(playing ? INowPlayingButtonInfo.ButtonStatePlayPause.PAUSE
                : INowPlayingButtonInfo.ButtonStatePlayPause.PLAY);
        state.setButtonVisiblePlayStop(true);
        state.setButtonEnabledPlayStop(true);
        state.setButtonStatePlayStop(playing ? INowPlayingButtonInfo.ButtonStatePlayStop.STOP
                : INowPlayingButtonInfo.ButtonStatePlayStop.PLAY);
        state.setButtonVisibleStop(true);
        // Stop is always visible but is enabled only for an active session.
        state.setButtonEnabledStop(active);

        boolean canSeek = audioSession.getCanSeek() && active;
        long position = audioSession.getStreamPosition();
        // A duration of 0 or less means no known length, so the buffer's upper bound serves as the
        // end. For example, with duration 0, buffer max 120000 ms and position 120000, fast
        // forward is disabled.
        long end = audioSession.getStreamDuration() > 0 ? audioSession.getStreamDuration() : audioSession.getBufferDurationMax();
        state.setButtonVisibleRewind(canSeek);
        // Rewind needs the position to be past the buffer's start; with a minimum of 5000 and a
        // position of 5000 it is disabled.
        state.setButtonEnabledRewind(canSeek && position > audioSession.getBufferDurationMin());
        state.setButtonVisibleFastForward(canSeek);
        state.setButtonEnabledFastForward(canSeek && position < end);

        String followId = GuideItemUtils.getFollowId(audioSession);
        // A follow id controls both the preset button's visibility and whether it is enabled. The
        // add/remove state still follows the session's preset flag even when the button is hidden.
        boolean canFollow = !TextUtils.isEmpty(followId);
        state.setIsPreset(audioSession.getPreset());
        state.setIsButtonVisiblePreset(canFollow);
        state.setIsButtonEnabledPreset(canFollow);
        state.setButtonStatePreset(audioSession.getPreset() ? INowPlayingButtonInfo.ButtonStatePreset.REMOVE_PRESET
                : INowPlayingButtonInfo.ButtonStatePreset.ADD_PRESET);

        boolean canRecord = audioSession.getCanRecord();
        state.setCanRecord(canRecord);
        state.setButtonVisibleRecord(canRecord);
        // Record is enabled while Playing, and also while already recording, so a recording can
        // still be stopped once the state leaves Playing.
        state.setButtonEnabledRecord(canRecord && (audioState == TuneInAudioState.Playing || audioSession.isRecording()));
        state.setButtonStateRecord(audioSession.isRecording() ? INowPlayingButtonInfo.ButtonStateRecord.STOP_RECORDING
                : INowPlayingButtonInfo.ButtonStateRecord.START_RECORDING);
    }

    /**
     * A finite item runs from 0 to its length, with the time left; a live stream runs over its
     * buffer, with the buffered part as secondary progress.
     */
    private void adaptPosition(NowPlayingAppState state, AudioSession audioSession) {
        long position = audioSession.getStreamPosition();
        long duration = audioSession.getStreamDuration();
        // Same length test as the fast-forward end in adaptButtons: a positive duration means a
        // finite item.
        boolean finite = duration > 0;
        boolean canSeek = audioSession.getCanSeek() && audioSession.isActive();
        state.setCanSeek(canSeek);
        // The progress bar shows only when seeking is possible, even for a finite item.
        state.setIsProgressVisible(canSeek);
        // The infinity marker shows for an active session that has no known length.
        state.setIsInfinityVisible(!finite && audioSession.isActive());
        state.setProgressMin(finite ? 0 : audioSession.getBufferDurationMin());
        state.setProgressMax(finite ? duration : audioSession.getBufferDurationMax());
        state.setProgressMinSecondary(audioSession.getBufferPosition());
        // Secondary progress spans the buffer; a buffer position of 10000 and a buffer duration of
        // 30000 give 10000 to 40000.
        state.setProgressMaxSecondary(audioSession.getBufferPosition() + audioSession.getBufferDuration());
        state.setProgressCurrent(position);
        // Milliseconds become whole seconds by integer division, which truncates: 1999 ms gives 1.
        String passed = UIUtils.formatTime((int) (position / 1000));
        state.setProgressCurrentLabel(passed);
        // The min label repeats the passed time and is blank when the session is inactive.
        state.setProgressMinLabel(audioSession.isActive() ? passed : "");
        state.setIsProgressMaxLabelVisible(finite);
        // Time left is position minus duration, so the value is negative: 30000 ms into a 90000 ms
        // item formats -60 seconds.
        state.setProgressMaxLabel(finite ? UIUtils.formatTime((int) ((position - duration) / 1000)) : "");
    }

    private void adaptStatus(NowPlayingAppState state, AudioSession audioSession, TuneInAudioState audioState) {
        String status = null;
        // Requesting and FetchingPlaylist share one text. Any state without a case leaves status
        // null, which hides the status and its wrapper below.
        switch (audioState) {
            case Requesting:
            case FetchingPlaylist:
                status = mContext.getString(R.string.status_fetching_playlist);
                break;
            case Opening:
                status = mContext.getString(R.string.status_opening);
                break;
            case Buffering:
                status = mContext.getString(R.string.status_buffering);
                break;
            case Error:
                status = mContext.getString(R.string.status_error);
                break;
            default:
                break;
        }
        boolean connecting = mStateHelper.isConnectingState(audioState);
        state.setStatus(status);
        // The loading text reuses the status, but only in states the helper classes as connecting.
        state.setLoading(connecting ? status : null);
        state.setIsStatusVisible(status != null);
        state.setIsLoadingVisible(connecting);
        state.setIsConnectingVisible(connecting);
        state.setIsErrorImageVisible(audioState == TuneInAudioState.Error);
        state.setIsWaitingImageVisible(audioState == TuneInAudioState.Requesting);
        state.setIsStatusWrapperVisible(status != null);
        int bitrate = audioSession.getBitrate();
        // The bitrate text is kept whenever the bitrate is positive, but it shows only while
        // Playing.
        state.setBitrate(bitrate > 0 ? mContext.getString(R.string.status_bitrate, bitrate) : null);
        state.setIsBitrateVisible(bitrate > 0 && audioState == TuneInAudioState.Playing);
        // Codec is cleared and hidden on every call.
        state.setCodec(null);
        state.setIsCodecVisible(false);
    }
}
