package tunein.network.request;

import tunein.base.network.parser.NetworkResponseParser;
import tunein.library.opml.Opml;

/**
 * Fetches the app config, never from the cache. A signed request carries the device's standard
 * query parameters.
 */
public class AppConfigRequest<T> extends UncachedGetRequest<T> {

    public AppConfigRequest(String url, boolean signRequest, NetworkResponseParser<T> parser) {
        super(signRequest ? Opml.getCorrectUrlImpl(url, false, false) : url, null, parser);
    }
}
