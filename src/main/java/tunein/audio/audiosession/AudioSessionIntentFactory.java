/*
 * Builds explicit Intents addressed to AudioSessionService, one static method per playback or
 * session command. Every method goes through buildIntent, which sets the service class as the
 * component and one ACTION_ string as the action. The tune, tune-URL, toggle-play and
 * stop-with-source variants then attach extras. Callers pass the result to startService, as the
 * keep-alive manager does, and the service's onStartCommand maps the action back to a command.
 */
package tunein.audio.audiosession;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import tunein.audio.audioservice.model.TuneConfig;

public class AudioSessionIntentFactory {
    /**
     * Each action string must equal the constant of the same name in AudioSessionService; a value
     * that differs is logged there as an unhandled action and no command runs.
     */
    private static final String ACTION_CAST_DISCONNECT = "tunein.audio.audiosession.CAST_DISCONNECT";
    private static final String ACTION_FAST_FORWARD = "tunein.audio.audiosession.FAST_FORWARD";
    private static final String ACTION_FOLLOW_ACTIVE = "tunein.audio.audiosession.FOLLOW_ACTIVE";
    private static final String ACTION_KEEP_ALIVE = "tunein.audio.audiosession.KEEP_ALIVE";
    private static final String ACTION_ON_CAST_DISCONNECT = "tunein.audio.audiosession.ON_CAST_DISCONNECT";
    private static final String ACTION_PAUSE = "tunein.audio.audiosession.PAUSE";
    private static final String ACTION_RECORD_START = "tunein.audio.audiosession.RECORD_START";
    private static final String ACTION_RECORD_STOP = "tunein.audio.audiosession.RECORD_STOP";
    private static final String ACTION_RESUME = "tunein.audio.audiosession.RESUME";
    private static final String ACTION_REWIND = "tunein.audio.audiosession.REWIND";
    private static final String ACTION_STOP = "tunein.audio.audiosession.STOP";
    private static final String ACTION_TOGGLE_PLAY = "tunein.audio.audiosession.TOGGLE_PLAY";
    private static final String ACTION_TUNE = "tunein.audio.audiosession.TUNE";
    private static final String ACTION_TUNE_URL = "tunein.audio.audiosession.TUNE_URL";
    private static final String ACTION_UNFOLLOW_ACTIVE = "tunein.audio.audiosession.UNFOLLOW_ACTIVE";

    /**
     * The service reads these keys under identical strings; a renamed key makes it read null for
     * the string extras and the default 0 for the play source, which it rejects.
     */
    private static final String EXTRA_GUIDE_ID = "guideId";
    private static final String EXTRA_TUNE_CONFIG = "tuneConfig";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_PLAY_SOURCE = "source";

    public static Intent createCastDisconnectIntent(Context context){
        return buildIntent(context, ACTION_CAST_DISCONNECT);
    }

    public static Intent createCastOnDisconnectIntent(Context context){
        return buildIntent(context, ACTION_ON_CAST_DISCONNECT);
    }

    public static Intent createFastForwardIntent(Context context){
        return buildIntent(context, ACTION_FAST_FORWARD);
    }


    public static Intent createFollowIntent(Context context) {
        return buildIntent(context, ACTION_FOLLOW_ACTIVE);
    }

    public static Intent createKeepAliveIntent(Context context){
        return buildIntent(context, ACTION_KEEP_ALIVE);
    }

    public static Intent createPauseIntent(Context context) {
        return buildIntent(context, ACTION_PAUSE);
    }

    public static Intent createRecordStartIntent(Context context) {
        return buildIntent(context, ACTION_RECORD_START);
    }

    public static Intent createRecordStopIntent(Context context) {
        return buildIntent(context, ACTION_RECORD_STOP);
    }

    public static Intent createResumeIntent(Context context) {
        return buildIntent(context, ACTION_RESUME);
    }

    public static Intent createRewindIntent(Context context){
        return buildIntent(context, ACTION_REWIND);
    }

    public static Intent createStopIntent(Context context) {
        return buildIntent(context, ACTION_STOP);
    }

    public static Intent createStopIntent(Context context, int source){
        Intent intent = createStopIntent(context);
        intent.putExtra(EXTRA_PLAY_SOURCE, source);
        return intent;
    }

    /**
     * The service accepts only source 1 or 2 and throws a RuntimeException for any other value, so
     * callers must pass one of these.
     */
    public static Intent createTogglePlayIntent(Context context, int source) {
        Intent intent = buildIntent(context, ACTION_TOGGLE_PLAY);
        intent.putExtra(EXTRA_PLAY_SOURCE, source);

        return intent;
    }

    /**
     * The service reads the guide id with getStringExtra and the TuneConfig with
     * getParcelableExtra under the same keys, then passes both to tuneGuideItem.
     */
    public static Intent createTuneIntent(final Context context, final String guideId, final TuneConfig tuneConfig){
        Intent intent = buildIntent(context, ACTION_TUNE);
        intent.putExtra(EXTRA_GUIDE_ID, guideId);
        intent.putExtra(EXTRA_TUNE_CONFIG, tuneConfig);

        return intent;
    }

    /**
     * Only the URL and title travel in the intent; the service tunes them with a new default
     * TuneConfig.
     */
    public static Intent createTuneUrlIntent(final Context context, final String url, final String title){
        Intent intent = buildIntent(context, ACTION_TUNE_URL);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    public static Intent createUnfollowIntent(Context context) {
        return buildIntent(context, ACTION_UNFOLLOW_ACTIVE);
    }



    /**
     * The explicit component targets AudioSessionService directly, so delivery does not depend on
     * intent filters, and the action string is what the service dispatches on.
     */
    @NonNull
    private static Intent buildIntent(Context context, String action){
        Intent intent = new Intent(context, AudioSessionService.class);
        intent.setAction(action);

        return intent;
    }


}
