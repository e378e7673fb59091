/*
 * Creates app-config requests for a caller-supplied URL: one parsed as OPML that may be signed,
 * and a debug variant that is never signed and is read by StringResponseParser into a String.
 */
package tunein.network.requestfactory;

import tunein.base.network.parser.StringResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.model.common.OpmlResponseObject;
import tunein.network.request.AppConfigRequest;
import tunein.network.response.OpmlUtil;

public class AppConfigRequestFactory extends BaseRequestFactory {
    public BaseRequest<OpmlResponseObject> buildRequest(String url, boolean signRequest) {
        return new AppConfigRequest(url, signRequest, OpmlUtil.getParser());
    }

    public BaseRequest<String> buildDebugDumpRequest(String url) {
        return new AppConfigRequest(url, false, new StringResponseParser());
    }
}
