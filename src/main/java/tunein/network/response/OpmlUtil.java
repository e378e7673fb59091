/*
 * Holds one Gson parser for OPML reply objects, and every caller of getParser, such as the follow
 * requests, shares it.
 */
package tunein.network.response;

import tunein.base.network.parser.GsonResponseParser;
import tunein.base.network.parser.NetworkResponseParser;
import tunein.model.common.OpmlResponseObject;

/**
 * Helpers for the OPML API's JSON replies.
 */
public class OpmlUtil {
    private static final GsonResponseParser<OpmlResponseObject> PARSER = new GsonResponseParser<>(OpmlResponseObject.class);

    public static NetworkResponseParser<OpmlResponseObject> getParser() {
        return PARSER;
    }
}
