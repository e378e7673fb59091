package tunein.player;

/**
 * Error of the audio player. AudioStatus parcels it as its ordinal, so new values go at the end.
 */
public enum TuneInAudioError {
    None,
    InvalidUrl;

    /**
     * An int outside the range gives None.
     */
    public static TuneInAudioError fromInt(int i) {
        TuneInAudioError[] values = values();
        if (i < 0 || i >= values.length) {
            return None;
        }
        return values[i];
    }
}
