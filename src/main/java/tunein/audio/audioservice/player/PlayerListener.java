/*
 * Callback interface a player reports its playback through. UapAudioPlayer in this document calls
 * these from its main-thread handler, sending onError once a play has finally failed.
 */
package tunein.audio.audioservice.player;

import tunein.audio.audioservice.model.AudioAdMetadata;
import tunein.audio.audioservice.model.AudioMetadata;
import tunein.audio.audioservice.model.AudioPosition;
import tunein.audio.audioservice.model.AudioStateExtras;
import tunein.audio.audioservice.model.AudioStatus;
import tunein.player.TuneInAudioError;

/**
 * What a player reports about its playback: state changes, positions, metadata and errors.
 */
public interface PlayerListener {

    /**
     * In the shown player, extras carry the recording flag, the preroll flag and the item's stream
     * options.
     */
    void onStateChange(AudioStatus.State state, AudioStateExtras extras, AudioPosition position);

    void onPositionChange(AudioPosition position);

    void onMetadata(AudioMetadata metadata);

    void onAdMetadata(AudioAdMetadata adMetadata);

    void onError(TuneInAudioError error);
}
