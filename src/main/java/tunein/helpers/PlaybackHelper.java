/*
 * Static entry points that start playback through the AudioSessionController singleton and can
 * open the player activity built by IntentFactory. Most shortcuts end in the eight-argument
 * playItem with a fixed set of flags, while the custom-URL methods tune a stream URL directly.
 * When the context is not an Activity, FLAG_ACTIVITY_NEW_TASK is added, since Android requires it
 * for starting an activity from such a context.
 */
package tunein.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import tunein.analytics.AnalyticsSettings;
import tunein.analytics.CrashReporter;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.controllers.ChromeCastLocalController;
import tunein.intents.IntentFactory;

public class PlaybackHelper {

    public static void playAndFollowItem(Context context, String guideItemId, String itemToken) {
        // Shows the player and follows the item, with no echo and no start-over.
        playItem(context, guideItemId, null, itemToken, true, false, true, false);
    }

    public static void playAndOpenEcho(Context context, String guideItemId, String itemToken) {
        // Shows the player, opens the echo view and starts over, without following.
        playItem(context, guideItemId, null, itemToken, true, true, false, true);
    }

    public static void playAutoRestartedItem(Context context, String guideItemId ) {
        // Uses the auto-restart item token from analytics settings and shows the player with the
        // echo flag set.
        playItem(context, guideItemId, null, AnalyticsSettings.getItemTokenAutoRestart(), true, true, false, false);
    }

    public static void playCustomUrl(Context context, String streamUrl, String fileExtension, boolean launchPlayer) {

        // When the cast controller blocks the attempt, nothing is tuned and no player is launched.
        if (ChromeCastLocalController.getInstance().preventPlayAttempt()) {
            return;
        }

        AudioSessionController.getInstance().tuneCustomUrl(streamUrl, fileExtension, new TuneConfig());

        if (launchPlayer) {
            IntentFactory factory = new IntentFactory();
            Intent intent = factory.buildPlayerActivityIntent(context, false);
            context.startActivity(intent);
        }
    }

    /**
     * Unlike playCustomUrl, this has no cast check and always launches the player.
     */
    public static void playCustomUrlOutsideActivity(Context context, String streamUrl, String fileExtension) {

        AudioSessionController.getInstance().tuneCustomUrl(streamUrl, fileExtension, new TuneConfig());

        // create intent for launching player activity
        IntentFactory factory = new IntentFactory();
        Intent intent = factory.buildPlayerActivityIntent(context, false);

        // add some flags if we're outside an activity
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * A non-empty guide id wins and the stream URL is ignored; only when both are empty is the
     * problem reported to CrashReporter.
     */
    public static void playGuideIdOrStream(String guideId, String streamUrl, String extension, String streamId, String itemToken) {

        if (!TextUtils.isEmpty(guideId)) {
            TuneConfig config = new TuneConfig().withStreamPreference(streamId).withItemToken(itemToken);
            AudioSessionController.getInstance().tuneGuideItem(guideId, config);
            return;
        }

        if (!TextUtils.isEmpty(streamUrl)) {
            AudioSessionController.getInstance().tuneCustomUrl(streamUrl, extension, new TuneConfig());
            return;
        }

        // Neither a guide id nor a stream url was given
        CrashReporter.logExceptionOrThrowIfDebug("No guideId or streamUrl", new RuntimeException("No guideId or streamUrl"));
    }

    /**
     * An empty or null guide id returns before anything is tuned; otherwise tuning always happens,
     * and showPlayer only decides whether the player activity is also opened.
     */
    public static void playItem(Context context, @Nullable String guideItemId, @Nullable String streamId, @Nullable String itemToken, boolean showPlayer, boolean openEcho, boolean followItem, boolean startOver) {

        if (TextUtils.isEmpty(guideItemId)) {
            // We don't do anything with an empty guideItemId
            return;
        }


        IntentFactory factory = new IntentFactory();

        TuneConfig config = new TuneConfig();
        config.setStreamIdPreference(streamId);
        config.setItemToken(itemToken);

        // Tuning starts before the player intent is built, so playback begins even when showPlayer
        // is false.
        AudioSessionController.getInstance().tuneGuideItem(guideItemId, config);

        if (showPlayer) {
            Intent intent = factory.buildPlayerActivityIntent(context, null, false, openEcho, followItem, startOver);

            // add some flags if we're outside an activity
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
    }

    public static void playItem(Context context, String guideItemId, String itemToken, boolean showPlayer) {

        // No stream preference, and no echo, follow or start-over.
        playItem(context, guideItemId, null, itemToken, showPlayer, false, false, false);
    }

    public static void playItem(Context context, String guideItemId, boolean showPlayer) {

        // Passes a null item token through the four-argument overload.
        playItem(context, guideItemId, null, showPlayer);
    }
}
