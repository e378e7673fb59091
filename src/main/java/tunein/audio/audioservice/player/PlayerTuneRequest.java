package tunein.audio.audioservice.player;

import tunein.audio.audioservice.model.ServiceConfig;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audioservice.model.TuneRequest;

/**
 * What a player is asked to play: the request, its tune config and the service config in effect.
 */
public class PlayerTuneRequest {

    private final TuneRequest mTuneRequest;
    private final TuneConfig mTuneConfig;
    private final ServiceConfig mServiceConfig;

    public PlayerTuneRequest(TuneRequest tuneRequest, TuneConfig tuneConfig, ServiceConfig serviceConfig) {
        mTuneRequest = tuneRequest;
        mTuneConfig = tuneConfig;
        mServiceConfig = serviceConfig;
    }

    public TuneRequest getTuneRequest() {
        return mTuneRequest;
    }

    public TuneConfig getTuneConfig() {
        return mTuneConfig;
    }

    public ServiceConfig getServiceConfig() {
        return mServiceConfig;
    }
}
