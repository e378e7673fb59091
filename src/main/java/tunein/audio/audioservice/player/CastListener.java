package tunein.audio.audioservice.player;

import com.google.android.gms.cast.CastDevice;

/**
 * Receives the cast connection state of the audio service's cast player. States: 1 and 4
 * disconnected, 2 connected, 3 connecting.
 */
public interface CastListener {

    void onCastStatus(int castState, CastDevice castDevice, String routeId, String message);
}
