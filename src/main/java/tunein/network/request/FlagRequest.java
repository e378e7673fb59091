/*
 * Posts a flag report as a small JSON body with a Reason and an empty Comment, and ignores the
 * response. The body is built once in the constructor. Each Volley request made from it gets the
 * slow-request retry policy.
 */
package tunein.network.request;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import tunein.base.network.parser.IgnoredResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.ResponseHandler;
import tunein.network.request.volley.RetryPolicyFactory;
import tunein.network.request.volley.StringBodyRequest;

public class FlagRequest extends BaseRequest<Void> {
    private final String mBody;

    // Used for serializing a feed flag request to JSON
    private static class FlagData {

        @SerializedName("Comment")
        public String comment = "";

        @SerializedName("Reason")
        public String reason;
    }

    public FlagRequest(String url, String flagReason) {
        super(url, RequestTrackingCategory.FLAG, new IgnoredResponseParser());

        FlagData data = new FlagData();
        // A null flagReason leaves Reason null, so Gson omits it from the body and only Comment is
        // sent.
        data.reason = flagReason;

        Gson obj = new GsonBuilder().create();
        mBody = obj.toJson(data);
    }

    @Override
    public tunein.base.network.request.volley.BasicRequest<Void> createVolleyRequest(ResponseHandler responseHandler) {
        // FLAG is passed directly; it is the same category given to super, so mTrackingCategory
        // would hold the same value.
        StringBodyRequest request = new StringBodyRequest(Request.Method.POST, mUrl, RequestTrackingCategory.FLAG, mBody, responseHandler);
        request.setRetryPolicy(RetryPolicyFactory.createSlowRequestPolicy());

        return request;
    }
}
