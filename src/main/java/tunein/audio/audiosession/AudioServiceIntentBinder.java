/*
 * Sends each playback request to the audio service as an intent built by
 * AudioServiceIntentFactory, using startService for all requests except config refresh, which goes
 * out through sendBroadcast. Requests that depend on settings (tune, cast attach and detach,
 * resync, media session extras, widget refresh and config refresh) first build a fresh
 * ServiceConfig from global settings and embed it in the intent. Pause, resume, stop, seek,
 * recording and media session error requests carry no config. The application context is the only
 * state kept, so each config-carrying call reads the settings in effect at the moment it is made.
 */
package tunein.audio.audiosession;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;

import tunein.analytics.AnalyticsSettings;
import tunein.audio.audioservice.AudioServiceIntentFactory;
import tunein.audio.audioservice.model.ServiceConfig;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audioservice.model.TuneRequest;
import tunein.authentication.AccountSettings;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.library.opml.Opml;
import tunein.services.OptionsService;
import tunein.settings.OptionsSettings;
import tunein.settings.PlayerSettings;

class AudioServiceIntentBinder implements AudioServiceBinder  {
    /**
     * Used both to build the intents and to deliver them.
     */
    private final Context mAppContext;

    public AudioServiceIntentBinder(Context appContext) {
        mAppContext = appContext;
    }

    /**
     * Asks OptionsService to load options only when the last fetched config state is NONE; in
     * every other state nothing is requested.
     */
    private void checkConfig() {
        if (OptionsSettings.getLastFetchedAppConfigState() == Opml.ConfigState.NONE) {
            OptionsService.requestLoad(mAppContext);
        }
    }

    /**
     * Builds a new ServiceConfig on each call, after checkConfig, by copying current values from
     * Globals, analytics, account, player and Opml settings, so two calls made around a settings
     * change carry different values.
     */
    private ServiceConfig createServiceConfig() {
        checkConfig();
        ServiceConfig serviceConfig = new ServiceConfig();
        serviceConfig.setComscoreEnabled(AnalyticsSettings.isComScoreAllowed());
        serviceConfig.setListeningReportInterval(Globals.getListenTimeReportingInterval());
        serviceConfig.setNielsenEnabled(Globals.getNeilsenEnabled());
        serviceConfig.setPauseInsteadOfDucking(Globals.shouldPauseInsteadOfDucking());
        serviceConfig.setChromecastEnabled(Globals.isChromeCastEnabled());
        serviceConfig.setBufferSize(Globals.getBufferSize());
        serviceConfig.setMode(Opml.getMode());
        serviceConfig.setUserName(AccountSettings.getUsername());
        serviceConfig.setStreamCacheEnabled(Globals.getStreamCacheEnabled());
        serviceConfig.setNowPlayingUrl(Globals.getNowPlayingUrl());
        serviceConfig.setPreBufferSeconds(Globals.getBufferSizeBeforePlayInSec());
        serviceConfig.setBitratePreference(Globals.getPreferredStream());
        serviceConfig.setAdId(TuneIn.getAdId());
        serviceConfig.setRecordingEnabled(Globals.canRecord());
        serviceConfig.setAudioAdsEnabled(Globals.isAudioAdsEnabled());
        serviceConfig.setAudioAdsInterval(Globals.getAudioAdsInterval());
        serviceConfig.setEosFlushEnabled(PlayerSettings.isEosFlushEnabled());
        return serviceConfig;
    }

    public void attachCast(CastDevice castDevice, String routeId) {
        mAppContext.startService(AudioServiceIntentFactory.createAttachCastIntent(mAppContext, castDevice,
                routeId, createServiceConfig()));
    }

    public void configRefresh() {
        // Config refresh is the only request here delivered as a broadcast rather than a service
        // start.
        mAppContext.sendBroadcast(AudioServiceIntentFactory.createConfigRefreshBroadcastIntent(mAppContext,
                createServiceConfig()));
    }

    public void detachCast() {
        mAppContext.startService(AudioServiceIntentFactory.createDetachCastIntent(mAppContext,
                createServiceConfig()));
    }

    /**
     * Transport requests like this one pass only the context, so the service handles them with
     * whatever config it already holds.
     */
    public void pause() {
        mAppContext.startService(AudioServiceIntentFactory.createPauseIntent(mAppContext));
    }

    public void resume() {
        mAppContext.startService(AudioServiceIntentFactory.createResumeIntent(mAppContext));
    }

    public void resync() {
        mAppContext.startService(AudioServiceIntentFactory.createResyncIntent(mAppContext, createServiceConfig()));
    }

    public void seekByOffset(int offsetSeconds) {
        mAppContext.startService(AudioServiceIntentFactory.createSeekRelativeIntent(mAppContext, offsetSeconds));
    }

    public void setMediaSessionErrorMessage(String message) {
        mAppContext.startService(AudioServiceIntentFactory.createMediaSessionErrorIntent(mAppContext,
                message));
    }

    public void setMediaSessionExtras(Bundle bundle) {
        mAppContext.startService(AudioServiceIntentFactory.createMediaSessionExtrasIntent(mAppContext,
                bundle, createServiceConfig()));
    }

    public void startRecording() {
        mAppContext.startService(AudioServiceIntentFactory.createRecordingStartIntent(mAppContext));
    }

    public void stop() {
        mAppContext.startService(AudioServiceIntentFactory.createStopIntent(mAppContext));
    }

    public void stopRecording() {
        mAppContext.startService(AudioServiceIntentFactory.createRecordingStopIntent(mAppContext));
    }

    /**
     * The request and tune config come from the caller as given; only the service config is built
     * here.
     */
    public void tune(TuneRequest request, TuneConfig config) {
        mAppContext.startService(AudioServiceIntentFactory.createTuneIntent(mAppContext, request, config,
                createServiceConfig()));
    }

    public void widgetRefresh() {
        mAppContext.startService(AudioServiceIntentFactory.createWidgetRefreshIntent(mAppContext,
                createServiceConfig()));
    }
}
