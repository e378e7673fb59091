/*
 * Builds the request that redeems an unlock credit. The campaign id, the credit signature and its
 * arguments, plus any pass-through params, become query params on the "unlocks" endpoint. The
 * reply is parsed by Gson into an UnlockOpmlResponse.
 */
package tunein.unlock;

import android.support.v4.util.SimpleArrayMap;

import java.util.Map;

import tunein.base.network.parser.GsonResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.network.request.BasicRequest;
import tunein.network.request.RequestTrackingCategory;
import tunein.network.requestfactory.BaseRequestFactory;

/**
 * Builds the request that redeems an unlock credit with the server.
 */
public class UnlockApi extends BaseRequestFactory {
    private static final String ENDPOINT = "unlocks";

    /**
     * The credit and the pass-through params (the unlock token) go in the query.
     */
    public static BaseRequest<UnlockOpmlResponse> createUnlockRequest(int campaignId, String creditSignature, String creditSignatureArgs, Map<String, String> passThroughParams) {
        // Pass-through params are put after the three credit fields. A pass-through key that
        // matches one of them, such as "campaignId", replaces that value in the map.
        SimpleArrayMap<String, String> queryParams = new SimpleArrayMap<>();
        queryParams.put("campaignId", String.valueOf(campaignId));
        queryParams.put("creditSignature", creditSignature);
        queryParams.put("creditSignatureArgs", creditSignatureArgs);
        // A null map adds nothing, and the three credit fields are sent either way.
        if (passThroughParams != null) {
            for (Map.Entry<String, String> entry : passThroughParams.entrySet()) {
                queryParams.put(entry.getKey(), entry.getValue());
            }
        }

        // A new instance is made only to reach the inherited buildUri, which gets the endpoint and
        // the params.
        String url = new UnlockApi().buildUri(ENDPOINT, queryParams).toString();
        // The request is tagged LEGACY_OPML for tracking.
        return new BasicRequest<>(url, RequestTrackingCategory.LEGACY_OPML, new GsonResponseParser<>(UnlockOpmlResponse.class));
    }
}
