package tunein.audio.audioservice;

import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.model.AudioSessionAdapter;

/**
 * The audio session as the service itself reads it from its own status, for its widgets. It has no
 * session controller, so it takes no commands.
 */
public class AudioServiceAudioSessionAdapter extends AudioSessionAdapter {

    public AudioServiceAudioSessionAdapter(AudioStatus audioStatus) {
        super(audioStatus, null);
    }

    @Override
    public void play(TuneConfig tuneConfig) {
        throw new UnsupportedOperationException("The service-side session takes no commands");
    }

    @Override
    public void pause() {
        throw new UnsupportedOperationException("The service-side session takes no commands");
    }

    @Override
    public void resume() {
        throw new UnsupportedOperationException("The service-side session takes no commands");
    }

    @Override
    public void seekByOffset(int offsetSeconds) {
        throw new UnsupportedOperationException("The service-side session takes no commands");
    }

    @Override
    public void stop() {
        throw new UnsupportedOperationException("The service-side session takes no commands");
    }

    @Override
    public void seek(long position) {
        throw new UnsupportedOperationException("The service-side session takes no commands");
    }

    @Override
    public void startRecording() {
        throw new UnsupportedOperationException("The service-side session takes no commands");
    }

    @Override
    public void stopRecording() {
        throw new UnsupportedOperationException("The service-side session takes no commands");
    }
}
