package tunein.player;

/**
 * Playback state of an audio session as the app sees it. Sessions carry it as its ordinal, and
 * callers compare those ints with ordinal(), so the order here is the int each state is sent as.
 */
public enum TuneInAudioState {
    Stopped,
    Requesting,
    FetchingPlaylist,
    Opening,
    Buffering,
    Playing,
    Paused,
    Error;

    /**
     * An int outside the range gives Stopped.
     */
    public static TuneInAudioState fromInt(int i) {
        TuneInAudioState[] values = values();
        if (i < 0 || i >= values.length) {
            return Stopped;
        }
        return values[i];
    }
}
