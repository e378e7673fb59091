/*
 * Builds a flag request that posts the given reason to the reports path of the profile identified
 * by entryId.
 */
package tunein.network.requestfactory;

import tunein.network.request.FlagRequest;

public class FlagRequestFactory extends BaseRequestFactory {
    private static final String ENDPOINT = "profiles/%s/reports";

    public FlagRequest buildRequest(final String entryId, String reason) {
        String uri = buildUri(String.format(ENDPOINT, entryId)).toString();
        return new FlagRequest(uri, reason);
    }
}
