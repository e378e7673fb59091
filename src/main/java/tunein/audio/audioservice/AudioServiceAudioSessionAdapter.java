package tunein.audio.audioservice;

import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audiosession.model.AudioSessionAdapter;

/**
 * The audio session as the service itself reads it from its own status, for its widgets. It has no
 * session controller, so it takes no commands.
 */
public class AudioServiceAudioSessionAdapter extends AudioSessionAdapter {

    public AudioServiceAudioSessionAdapter(AudioStatus audioStatus) {
        super(audioStatus, null);
    }
}
