/*
 * Builds account requests against the OPML service: password change, push registration,
 * subscription link and unlink, raw account form posts and account verification. Each URL starts
 * from Opml.getOpmlUrl(), gets one path segment and optional query parameters, and is then run
 * through Opml.getCorrectUrlImpl. Most requests parse the reply with the shared OPML parser.
 * Verification wraps that parser in AuthResultParser, which maps the first account outline onto an
 * AuthResult.
 */
package tunein.network.requestfactory;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import java.net.URLEncoder;
import java.util.Map;

import tunein.authentication.AuthResult;
import tunein.base.network.parser.NetworkResponseParserAdapter;
import tunein.base.network.request.BaseRequest;
import tunein.library.opml.Opml;
import tunein.log.LogHelper;
import tunein.model.common.OpmlResponseObject;
import tunein.network.request.AccountPostRequest;
import tunein.network.request.FormPostRequest;
import tunein.network.request.RequestTrackingCategory;
import tunein.network.request.UncachedGetRequest;
import tunein.network.response.OpmlUtil;

public class AccountRequestFactory {
    private static final boolean DEBUG = false;
    private static final String LOG_TAG = LogHelper.getTag(AccountRequestFactory.class);

    private static final String ENDPOINT = "Account.ashx";

    private Uri buildUri(String path) {
        return buildUri(path, null);
    }

    /**
     * Unlike BaseRequestFactory this starts from the OPML URL, not the FM base URL. It adds the
     * path with appendPath, so the path is encoded as one segment. Parameters are appended in the
     * map's index order, which for SimpleArrayMap follows key hashes rather than insertion order.
     */
    private Uri buildUri(String path, SimpleArrayMap<String, String> queryParams) {
        Uri.Builder builder = Uri.parse(Opml.getOpmlUrl()).buildUpon();
        builder.appendPath(path);

        if (queryParams != null) {
            for (int i = 0; i < queryParams.size(); ++i) {
                String key = queryParams.keyAt(i);
                String value = queryParams.get(key);
                builder.appendQueryParameter(key, value);
            }
        }

        // The generated URL will include the correct OPML base url
        String opmlFormatString = Opml.getCorrectUrlImpl(builder.toString(), false, false);
        return Uri.parse(opmlFormatString);
    }

    public BaseRequest<OpmlResponseObject> buildEditPasswordRequest(String username, String password, String newPassword) {
        // Credentials travel as form fields in the POST body, not in the URL; "c" carries the
        // command name posted to Account.ashx.
        Map<String, String> params = new ArrayMap<>(4);
        params.put("c", "changePassword");
        params.put("username", username);
        params.put("password", password);
        params.put("newPassword", newPassword);

        String uri = buildUri(ENDPOINT).toString();
        return new FormPostRequest(uri, RequestTrackingCategory.CHANGE_PASSWORD, OpmlUtil.getParser(), params);
    }

    public BaseRequest<OpmlResponseObject> buildGoogleNowAuthorizeRequest(String token) {
        // Push.ashx is used instead of ENDPOINT. The c and ptype parameters are appended after
        // buildUri has already corrected the URL, so they do not pass through getCorrectUrlImpl.
        String uri = buildUri("Push.ashx").buildUpon().appendQueryParameter("c", "register")
                .appendQueryParameter("ptype", "GOOGLE_NOW").toString();

        String data = null;
        // Uses the one-argument URLEncoder.encode with the platform default charset. A null token
        // makes it throw NullPointerException, which is caught, so FormPostRequest receives null
        // data.
        try {
            data = "token=" + URLEncoder.encode(token);
        } catch (Exception e) {
            // data stays null when the token can't be encoded
        }

        return new FormPostRequest(uri, RequestTrackingCategory.GNOW_REGISTER, OpmlUtil.getParser(), data);
    }

    public BaseRequest<OpmlResponseObject> buildLinkSubscriptionRequest(String subscriptionProviderName, String subscriptionKey,
                                                                        String subscriptionProduct) {
        // Only the provider name, product and command go into the query string; the subscription
        // key is sent in the body as subscriptionToken.
        SimpleArrayMap<String, String> params = new SimpleArrayMap<>(3);
        params.put("c", "linkSubscription");
        params.put("subscriptionProviderName", subscriptionProviderName);
        params.put("subscriptionProduct", subscriptionProduct);

        String uri = buildUri(ENDPOINT, params).toString();
        // There is no try/catch here as in the Google Now request, so a null subscriptionKey
        // throws out of this method.
        String data = "subscriptionToken=" + URLEncoder.encode(subscriptionKey);
        return new FormPostRequest(uri, RequestTrackingCategory.SUBSCRIPTION_LINK, OpmlUtil.getParser(), data);
    }

    public BaseRequest<OpmlResponseObject> buildUnLinkSubscriptionRequest(String subscriptionToken,
                                                                          String subscriptionProviderName) {
        // Unlinking puts the token in the URL under the name subscriptionKey and uses an uncached
        // GET rather than a form POST.
        SimpleArrayMap<String, String> params = new SimpleArrayMap<>(3);
        params.put("c", "unlinkSubscription");
        params.put("subscriptionKey", subscriptionToken);
        params.put("subscriptionProviderName", subscriptionProviderName);

        String url = buildUri(ENDPOINT, params).toString();
        return new UncachedGetRequest(url, RequestTrackingCategory.SUBSCRIPTION_UNLINK, OpmlUtil.getParser());
    }

    /**
     * Posts an already encoded account form: sign-up, password reset or third-party login.
     */
    public BaseRequest<OpmlResponseObject> buildAccountFormRequest(String formData) {
        // formData is posted unchanged, so the caller must already have URL-encoded it; it is
        // tracked under ACCOUNT_VERIFY, like verification.
        return new FormPostRequest(buildUri(ENDPOINT).toString(), RequestTrackingCategory.ACCOUNT_VERIFY, OpmlUtil.getParser(), formData);
    }

    public BaseRequest<AuthResult> buildVerifyAccountRequest(String accountJson) {
        // accountJson is passed unchanged to AccountPostRequest, and AuthResultParser turns the
        // reply into an AuthResult.
        String uri = buildUri(ENDPOINT).toString();
        return new AccountPostRequest(uri, RequestTrackingCategory.ACCOUNT_VERIFY, new AuthResultParser(), accountJson);
    }

    /**
     * Parses the OPML account response and converts the relevant parts into an AuthResult.
     */
    private static class AuthResultParser extends NetworkResponseParserAdapter<AuthResult, OpmlResponseObject> {

        /**
         * Wraps the OPML response parser.
         */
        protected AuthResultParser() {
            // The wrapped parser first turns the raw response into an OpmlResponseObject, and
            // convert then receives that object.
            super(OpmlUtil.getParser());
        }

        /**
         * Parse the account outline from the OpmlResponseObject and then extract the important fields
         * from it.
         */
        @NonNull
        @Override
        protected AuthResult convert(@NonNull OpmlResponseObject unit) {
            // With no body or no outlines, only status and message are filled in. unit.head is
            // read without a null check on both paths.
            if (unit.body != null && unit.body.length > 0) {
                // Only the first body outline is read; any further outlines are ignored.
                OpmlResponseObject.Element account = unit.body[0];

                // Position matters: children[0] holds the user id and children[1] the
                // token. A missing position or text leaves that value null.
                String userId = null;
                if (account.children != null && account.children.length > 0) {
                    OpmlResponseObject.Element userIdOutline = account.children[0];
                    if (userIdOutline != null && userIdOutline.text != null)
                        userId = userIdOutline.text;
                }

                String token = null;
                if (account.children != null && account.children.length > 1) {
                    OpmlResponseObject.Element idOutline = account.children[1];
                    if (idOutline != null && idOutline.text != null)
                        token = idOutline.text;
                }

                // Status and fault come from the head; element, text and key come from the account
                // outline, then the two child texts. For example, an outline with one child gives
                // a userId and a null token.
                return new AuthResult(unit.head.status, unit.head.fault, account.element,
                        account.text, account.key, userId, token);
            }

            return new AuthResult(unit.head.status, unit.head.fault, null, null, null, null, null);
        }
    }
}
