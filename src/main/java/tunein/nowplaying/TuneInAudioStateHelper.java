/*
 * Classifies a TuneInAudioState by checking whether it appears in fixed state arrays. The groups
 * overlap: Buffering belongs to the streaming, connecting and playing groups, and Opening to both
 * connecting and playing, so one state can satisfy several checks.
 */
package tunein.nowplaying;

import tunein.player.TuneInAudioState;

public class TuneInAudioStateHelper
{
	private static final TuneInAudioState[] CONNECTING_STATES;
	private static final TuneInAudioState[] REQUESTING_STATES;
	private static final TuneInAudioState[] STREAMING_STATES;
	private static final TuneInAudioState[] PLAYING_STATES;

	static {
		STREAMING_STATES = new TuneInAudioState[] { TuneInAudioState.Playing, TuneInAudioState.Buffering, TuneInAudioState.Paused };
		REQUESTING_STATES = new TuneInAudioState[] { TuneInAudioState.Requesting };
		CONNECTING_STATES = new TuneInAudioState[] { TuneInAudioState.Opening, TuneInAudioState.Buffering };
		PLAYING_STATES = new TuneInAudioState[] { TuneInAudioState.FetchingPlaylist, TuneInAudioState.Opening, TuneInAudioState.Playing, TuneInAudioState.Buffering };
	}

	/**
	 * Matches states by ordinal and returns false when either argument is null.
	 */
	public boolean isAny(TuneInAudioState current, TuneInAudioState[] states) {
		if (current != null && states != null) {
			for (TuneInAudioState state : states) {
				if (current.ordinal() == state.ordinal()) {
					return true;
				}
			}
		}

		return false;
	}

	public boolean isConnectingState(TuneInAudioState audioState) {
		return isAny(audioState, CONNECTING_STATES);
	}

	/**
	 * Returns false for a null current state, but true when the array is null, because nothing can
	 * match it.
	 */
	public boolean isNone(TuneInAudioState current, TuneInAudioState[] states) {
		if (current != null) {
			if (states != null) {
				for (TuneInAudioState state : states) {
					if (current.ordinal() == state.ordinal()) {
						return false;
					}
				}
			}
			return true;
		}

		return false;
	}

	public boolean isPlayingState(TuneInAudioState audioState) {
		return isAny(audioState, PLAYING_STATES);
	}

	public boolean isRequestingState(TuneInAudioState audioState) {
		return isAny(audioState, REQUESTING_STATES);
	}

	public boolean isStreamingState(TuneInAudioState audioState) {
		return isAny(audioState, STREAMING_STATES);
	}
}
