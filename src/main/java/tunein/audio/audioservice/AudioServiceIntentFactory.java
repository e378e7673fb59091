/*
 * Turns each command for AudioService into an explicit intent whose action names the command. Two
 * private helpers build that base, and the second also attaches a ServiceConfig under the
 * service's config key. Tune, resync, cast attach and detach, widget refresh and media session
 * extras carry the config. Stop, pause, resume, recording start and end, seek, media session error
 * and crash do not. Every action and extra key is an AudioService constant, so the service reads
 * each value under the same name it was put with.
 */
package tunein.audio.audioservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;

import tunein.audio.audioservice.model.ServiceConfig;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audioservice.model.TuneRequest;

/**
 * Builds the explicit intents that start {@link AudioService} with a command, and the config
 * refresh broadcast that it registers for.
 */
public class AudioServiceIntentFactory {

    /**
     * Naming the AudioService class makes the intent explicit, so it reaches only that service and
     * needs no intent filter.
     */
    private static Intent createIntent(Context context, String action) {
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(action);
        return intent;
    }

    /**
     * Builds on the plain helper, so every config-carrying command still has the same explicit
     * target and action.
     */
    private static Intent createIntent(Context context, String action, ServiceConfig serviceConfig) {
        Intent intent = createIntent(context, action);
        intent.putExtra(AudioService.EXTRA_SERVICE_CONFIG, serviceConfig);
        return intent;
    }

    /**
     * A tune command carries three extras: the request, the tune config and the service config.
     */
    public static Intent createTuneIntent(Context context, TuneRequest tuneRequest, TuneConfig tuneConfig,
                                          ServiceConfig serviceConfig) {
        Intent intent = createIntent(context, AudioService.ACTION_TUNE, serviceConfig);
        intent.putExtra(AudioService.EXTRA_TUNE_REQUEST, tuneRequest);
        intent.putExtra(AudioService.EXTRA_TUNE_CONFIG, tuneConfig);
        return intent;
    }

    public static Intent createStopIntent(Context context) {
        return createIntent(context, AudioService.ACTION_STOP);
    }

    public static Intent createPauseIntent(Context context) {
        return createIntent(context, AudioService.ACTION_PAUSE);
    }

    public static Intent createResumeIntent(Context context) {
        return createIntent(context, AudioService.ACTION_RESUME);
    }

    public static Intent createRecordingStartIntent(Context context) {
        return createIntent(context, AudioService.ACTION_RECORDING_START);
    }

    public static Intent createRecordingStopIntent(Context context) {
        return createIntent(context, AudioService.ACTION_RECORDING_END);
    }

    /**
     * The offset is in seconds, as the service reads it.
     */
    public static Intent createSeekRelativeIntent(Context context, int offsetSeconds) {
        // The offset is passed as given; nothing here checks its sign or size.
        Intent intent = createIntent(context, AudioService.ACTION_SEEK_RELATIVE);
        intent.putExtra(AudioService.EXTRA_SEEK_SECONDS, offsetSeconds);
        return intent;
    }

    public static Intent createResyncIntent(Context context, ServiceConfig serviceConfig) {
        return createIntent(context, AudioService.ACTION_RESYNC, serviceConfig);
    }

    /**
     * Attaching a cast target carries the Cast device and its route id beside the service config.
     */
    public static Intent createAttachCastIntent(Context context, CastDevice castDevice, String routeId,
                                                ServiceConfig serviceConfig) {
        Intent intent = createIntent(context, AudioService.ACTION_ATTACH_CAST, serviceConfig);
        intent.putExtra(AudioService.EXTRA_CAST_DEVICE, castDevice);
        intent.putExtra(AudioService.EXTRA_CAST_ROUTE_ID, routeId);
        return intent;
    }

    public static Intent createDetachCastIntent(Context context, ServiceConfig serviceConfig) {
        return createIntent(context, AudioService.ACTION_DETACH_CAST, serviceConfig);
    }

    public static Intent createWidgetRefreshIntent(Context context, ServiceConfig serviceConfig) {
        return createIntent(context, AudioService.ACTION_WIDGET_REFRESH, serviceConfig);
    }

    /**
     * The media session extras travel as a Bundle nested inside this intent's extras.
     */
    public static Intent createMediaSessionExtrasIntent(Context context, Bundle extras, ServiceConfig serviceConfig) {
        Intent intent = createIntent(context, AudioService.ACTION_MEDIA_SESSION_EXTRAS, serviceConfig);
        intent.putExtra(AudioService.EXTRA_MEDIA_SESSION_EXTRAS, extras);
        return intent;
    }

    /**
     * An error report carries only its message, with no service config.
     */
    public static Intent createMediaSessionErrorIntent(Context context, String errorMessage) {
        Intent intent = createIntent(context, AudioService.ACTION_MEDIA_SESSION_ERROR);
        intent.putExtra(AudioService.EXTRA_MEDIA_SESSION_ERROR_MESSAGE, errorMessage);
        return intent;
    }

    /**
     * A bare command with only its action and no extras.
     */
    public static Intent createCrashIntent(Context context) {
        return createIntent(context, AudioService.ACTION_CRASH);
    }

    /**
     * A broadcast, not a service command: the running service picks it up through the receiver it
     * registers. Limited to this app's package.
     */
    public static Intent createConfigRefreshBroadcastIntent(Context context, ServiceConfig serviceConfig) {
        // This intent names an action but no component. setPackage keeps it from reaching
        // receivers outside this app.
        Intent intent = new Intent(AudioService.ACTION_CONFIG_REFRESH);
        intent.setPackage(context.getPackageName());
        intent.putExtra(AudioService.EXTRA_SERVICE_CONFIG, serviceConfig);
        return intent;
    }
}
