package tunein.audio.audioservice.player;

import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.model.ServiceConfig;

/**
 * A player of the audio service (local, cast or alarm). It reports through the PlayerListener it
 * was built with.
 */
public interface AudioPlayer {

    void play(PlayerTuneRequest request);

    void pause();

    void resume();

    /**
     * @param forReuse true when the player is stopped to play something else next
     */
    void stop(boolean forReuse);

    void destroy();

    /**
     * Seeks by the given number of seconds from the current position (negative goes back).
     */
    void seekRelative(int seconds);

    void setVolume(int volume);

    void recordingStart();

    void recordingStop();

    boolean isReusableFor(ServiceConfig serviceConfig);

    boolean supportsDownloads();

    boolean isActiveWhenNotPlaying();

    /**
     * Continues what another player played: the item, its position (ms) and its state.
     */
    void takeOverAudio(String guideId, long streamPosition, AudioStatus.State state);

    void updateConfig(ServiceConfig serviceConfig);
}
