/*
 * Callback through which listeners receive each audio status update and its type.
 */
package tunein.audio.audioservice.player;

import tunein.audio.audioservice.model.AudioStatus;

public interface AudioPlayerListener {

    void onUpdate(final int updateType, final AudioStatus audioStatus);
}
