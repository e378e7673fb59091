/*
 * Sends an Echo object to a URL as a JSON POST body and ignores what the server returns. Gson
 * produces the JSON once in the constructor, and each Volley request created from this object
 * reuses it.
 */
package tunein.network.request;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import tunein.base.network.parser.IgnoredResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.ResponseHandler;
import tunein.model.common.Echo;
import tunein.network.request.volley.StringBodyRequest;

public class EchoRequest extends BaseRequest<Void> {
    private final String mEchoJson;

    public EchoRequest(String url, Echo echo) {
        super(url, RequestTrackingCategory.ECHO, new IgnoredResponseParser());

        Gson obj = new GsonBuilder().create();
        // Because the body is captured as a string here, later changes to the Echo object do not
        // reach the request body.
        mEchoJson = obj.toJson(echo);
    }

    @Override
    public tunein.base.network.request.volley.BasicRequest<Void> createVolleyRequest(ResponseHandler responseHandler) {
        return new StringBodyRequest(Request.Method.POST, mUrl, mTrackingCategory, mEchoJson, responseHandler);
    }
}
