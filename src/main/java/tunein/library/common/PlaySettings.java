package tunein.library.common;

/**
 * Playback settings kept across runs.
 */
public class PlaySettings {
    private static final String KEY_TRY_TO_PLAY_DEFERRED_ITEM = "shouldTryToPlayDeferredItem";

    /**
     * True while an item chosen before the app was installed still waits to be played.
     */
    public static boolean shouldTryToPlayDeferredItem() {
        return TuneIn.readPreference(KEY_TRY_TO_PLAY_DEFERRED_ITEM, false);
    }

    public static void setShouldTryToPlayDeferredItem(boolean shouldTry) {
        TuneIn.writePreference(KEY_TRY_TO_PLAY_DEFERRED_ITEM, shouldTry);
    }
}
