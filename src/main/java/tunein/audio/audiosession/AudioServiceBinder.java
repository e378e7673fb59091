/*
 * Each method is one command to the audio service: tune a request with its config, pause, resume,
 * stop, seek by offset, record, attach or detach a cast device, resync, refresh config or widgets,
 * and set media session error text and extras.
 */
package tunein.audio.audiosession;

import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;

import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audioservice.model.TuneRequest;

/**
 * The commands that the session controller sends to the audio service.
 */
public interface AudioServiceBinder {

    void attachCast(CastDevice castDevice, String routeId);

    void configRefresh();

    void detachCast();

    void pause();

    void resume();

    void resync();

    void seekByOffset(int offsetSeconds);

    void setMediaSessionErrorMessage(String message);

    void setMediaSessionExtras(Bundle bundle);

    void startRecording();

    void stop();

    void stopRecording();

    void tune(TuneRequest request, TuneConfig config);

    void widgetRefresh();
}
