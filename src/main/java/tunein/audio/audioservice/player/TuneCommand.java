/*
 * Runs as an asynchronous chain. run starts a guide describe; both its success and its failure
 * lead to loadStreams, whose network reply leads to onStreams, which hands the outcome to the
 * controller. Cancellation is checked at the start of each later step, so a cancelled command
 * sends no tune request, or ignores a reply already in flight. The controller receives either
 * playStreams, or onGuideDetails followed by onTuneFailed when no stream came.
 */
package tunein.audio.audioservice.player;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tunein.audio.audioservice.dataaccess.GuideQuery;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audioservice.model.TuneRequest;
import tunein.base.network.INetworkProvider;
import tunein.base.network.parser.NetworkResponseParserAdapter;
import tunein.base.network.parser.StringResponseParser;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;
import tunein.library.common.TuneIn;
import tunein.library.opml.Opml;
import tunein.log.LogHelper;
import tunein.media.uap.PlayListItem;
import tunein.network.NetworkRequestExecutor;
import tunein.network.request.RequestTrackingCategory;
import tunein.network.request.UncachedGetRequest;

/**
 * Resolves the request's guide id to its streams through the tune API and hands them to the current player.
 * The guide details (describe) are loaded first, so the status names what plays from the start;
 * a failed describe still plays. The stream the tune config prefers goes first.
 */
public class TuneCommand extends PlayerCommand {
    private static final String LOG_TAG = LogHelper.getTag(TuneCommand.class);

    private final AudioPlayerController mAudioPlayerController;
    private final TuneRequest mTuneRequest;
    private final TuneConfig mTuneConfig;

    public TuneCommand(AudioPlayerController audioPlayerController, TuneRequest tuneRequest, TuneConfig tuneConfig) {
        mAudioPlayerController = audioPlayerController;
        mTuneRequest = tuneRequest;
        mTuneConfig = tuneConfig;
    }

    @Override
    public void run() {
        LogHelper.d(LOG_TAG, "run %s", mTuneRequest);
        // No cancel check is made before the describe starts; loadStreams performs the first one
        // once the describe returns.
        new GuideQuery().getGuideInfo(mTuneRequest.getGuideId(), new GuideQuery.ResultCallback<GuideQuery.GuideDetails>() {
            @Override
            public void onResult(GuideQuery.GuideDetails result) {
                loadStreams(result);
            }

            @Override
            public void onFailure() {
                loadStreams(null);
            }
        });
    }

    private void loadStreams(final GuideQuery.GuideDetails guideDetails) {
        // Checked after the describe returns, so a command cancelled meanwhile never sends the
        // tune request.
        if (isCancelled()) {
            return;
        }
        UncachedGetRequest<List<PlayListItem>> request = new UncachedGetRequest<>(Opml.getTuneUrl(mTuneRequest.getGuideId()),
                RequestTrackingCategory.TUNE_DESCRIBE, new StreamsParser());
        NetworkRequestExecutor.getInstance(TuneIn.get()).executeRequest(request,
                new INetworkProvider.INetworkProviderObserver<List<PlayListItem>>() {
                    @Override
                    public void onResponseSuccess(Response<List<PlayListItem>> response) {
                        onStreams(response.getResponseData(), guideDetails);
                    }

                    @Override
                    public void onResponseError(ErrorInfo errorInfo) {
                        // A network error is handled like an empty reply, so it ends in
                        // onTuneFailed rather than throwing.
                        onStreams(null, guideDetails);
                    }
                });
    }

    private void onStreams(List<PlayListItem> streams, GuideQuery.GuideDetails guideDetails) {
        if (isCancelled()) {
            return;
        }
        // Guide details are still handed over before the failure, so the status can name the item
        // that failed to tune.
        if (streams == null || streams.isEmpty()) {
            LogHelper.w(LOG_TAG, "No streams for " + mTuneRequest.getGuideId());
            mAudioPlayerController.onGuideDetails(guideDetails);
            mAudioPlayerController.onTuneFailed();
            return;
        }
        // An empty or null preference leaves the order exactly as the reply gave it.
        String preference = mTuneConfig.getStreamIdPreference();
        if (!TextUtils.isEmpty(preference)) {
            // Moves the preferred stream to the front and keeps the rest in order. For example,
            // [a, b, c] with preference c becomes [c, a, b]; with no match the list is unchanged.
            // The list is reordered in place.
            for (int i = 0; i < streams.size(); i++) {
                if (preference.equals(streams.get(i).getStreamId())) {
                    streams.add(0, streams.remove(i));
                    break;
                }
            }
        }
        // The first stream in the list handed over is the preferred one when it was found.
        mAudioPlayerController.playStreams(mTuneRequest, mTuneConfig, streams, guideDetails);
    }

    /**
     * Reads the tune reply's "audio" entries as streams; none when the reply is not understood.
     */
    private static class StreamsParser extends NetworkResponseParserAdapter<List<PlayListItem>, String> {
        StreamsParser() {
            super(new StringResponseParser());
        }

        @Override
        protected List<PlayListItem> convert(String response) {
            List<PlayListItem> streams = new ArrayList<>();
            try {
                // A missing or non-array body gives an empty list, which onStreams treats as no
                // streams.
                JSONArray body = new JSONObject(response).optJSONArray("body");
                for (int i = 0; body != null && i < body.length(); i++) {
                    JSONObject entry = body.getJSONObject(i);
                    String url = entry.optString("url");
                    // Entries without a URL are skipped. Missing text fields become empty strings
                    // and missing numbers become 0 through the opt getters.
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    streams.add(new PlayListItem(entry.optString("stream_id"), url, entry.optString("next_guide_id"),
                            entry.optString("next_action"), entry.optString("subscribe_template"),
                            entry.optInt("bitrate"), entry.optString("media_type"), entry.optInt("reliability")));
                }
            } catch (JSONException | RuntimeException e) {
                // A failure partway through keeps the entries already read, so a reply broken
                // after its first entries can still play those.
                LogHelper.e(LOG_TAG, "Can't read the tune reply", e);
            }
            return streams;
        }
    }
}
