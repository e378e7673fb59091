package tunein.audio.audioservice.player;

import java.util.List;

import tunein.audio.audioservice.dataaccess.GuideQuery;
import tunein.audio.audioservice.model.ServiceConfig;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audioservice.model.TuneRequest;
import tunein.media.uap.PlayListItem;

/**
 * What a player is asked to play: the request and its tune config, with the streams and guide
 * details of a guide item.
 */
public class PlayerTuneRequest {

    private final TuneRequest mTuneRequest;
    private final TuneConfig mTuneConfig;
    private List<PlayListItem> mStreams;
    private GuideQuery.GuideDetails mGuideDetails;

    public PlayerTuneRequest(TuneRequest tuneRequest, TuneConfig tuneConfig, ServiceConfig serviceConfig) {
        mTuneRequest = tuneRequest;
        mTuneConfig = tuneConfig;
    }

    public TuneRequest getTuneRequest() {
        return mTuneRequest;
    }

    public TuneConfig getTuneConfig() {
        return mTuneConfig;
    }

    /**
     * The streams a guide item was resolved to, best first; null when the request names its own
     * URL, recording or download.
     */
    public List<PlayListItem> getStreams() {
        return mStreams;
    }

    public void setStreams(List<PlayListItem> streams) {
        mStreams = streams;
    }

    /**
     * What the guide says of the item; null when unknown.
     */
    public GuideQuery.GuideDetails getGuideDetails() {
        return mGuideDetails;
    }

    public void setGuideDetails(GuideQuery.GuideDetails guideDetails) {
        mGuideDetails = guideDetails;
    }
}
