/*
 * Relays app and audio-service lifecycle events to other services: the two pre-shutdown hooks ask
 * for a metrics flush and pass the caller's completion callback along, while configuration,
 * location-permission and mode changes each trigger a config refresh on the shared
 * AudioSessionController.
 */
package tunein.lifecycle;

import android.content.Context;

import tunein.analytics.metrics.MetricCollectorFactory;
import tunein.audio.audiosession.AudioSessionController;
import tunein.library.opml.Opml;
import tunein.log.LogHelper;

import utility.LocationUtil;

public class AppLifecycleEvents {
    private static final String LOG_TAG = LogHelper.getTag(AppLifecycleEvents.class);

    public static void onAudioServicePreShutdown(final Runnable onPreShutdownComplete) {
        LogHelper.d(LOG_TAG, "onAudioServicePreShutdown");

        // The wrapper lets a null callback be passed without ever being run.
        MetricCollectorFactory.requestFlush(new Runnable() {
            @Override
            public void run() {
                if (onPreShutdownComplete != null) onPreShutdownComplete.run();
            }
        });
    }

    public static void onAudioSessionServicePreShutdown(final Runnable onPreShutdownComplete) {
        LogHelper.d(LOG_TAG, "onAudioSessionServicePreShutdown");
        // Hands the callback straight to requestFlush, unlike the audio-service hook above, which
        // wraps it first.
        MetricCollectorFactory.requestFlush(onPreShutdownComplete);
    }

    public static void onConfigurationUpdated(Context context) {
        LogHelper.d(LOG_TAG, "onConfigurationUpdated");

        AudioSessionController.getInstance().configRefresh();
    }

    public static void onLocationGranted(Context context) {
        // The location is stored on Opml before the config refresh is started.
        Opml.setLocation(LocationUtil.getInstance().getLocation(context));
        AudioSessionController.getInstance().configRefresh();
    }

    public static void onModeUpdated(Context context, String mode) {
        LogHelper.d(LOG_TAG, "onModeUpdated: %s", mode);
        AudioSessionController.getInstance().configRefresh();
    }
}
