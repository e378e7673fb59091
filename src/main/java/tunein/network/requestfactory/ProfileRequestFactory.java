/*
 * Builds profile requests against the FM base URL: one yielding ContentProviderOperations through
 * ProfileV2Parser, one yielding a Profile through Gson, and one yielding a view model collection
 * for a caller-given URL. The first two share the same URL rules and return null for an empty
 * profile id. All three choose PROFILE_ME or PROFILE tracking from isMe.
 */
package tunein.network.requestfactory;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import tunein.base.network.parser.GsonResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.library.common.Globals;
import tunein.library.opml.Opml;
import tunein.model.profile.properties.Profile;
import tunein.model.viewmodels.IViewModelCollection;
import tunein.network.request.BasicRequest;
import tunein.network.request.RequestTrackingCategory;

public class ProfileRequestFactory extends BaseRequestFactory {

    public static final String PROFILE_ENDPOINT = "profiles";

    private String getProfileUriForDataRequest(String profileId, String nextToken, boolean isMe, boolean isPollRequest) {
        Uri uri = Uri.parse(Globals.getFMBaseURL());
        Uri.Builder builder = uri.buildUpon();

        builder.appendPath(PROFILE_ENDPOINT);
        // appendPath encodes profileId as one segment, whereas BaseRequestFactory's buildUri would
        // keep slashes in the endpoint.
        builder.appendPath(profileId);

        if (!TextUtils.isEmpty(nextToken)) {
            builder.appendQueryParameter("itemToken", nextToken);
        }

        // poll is "true" for any poll request, "false" only for the current user's non-poll
        // request, and absent otherwise. For example, isMe false with isPollRequest false adds no
        // poll parameter.
        if (isPollRequest) {
            builder.appendQueryParameter("poll", "true");
        } else if (isMe && !isPollRequest) {
            builder.appendQueryParameter("poll", "false");
        }

        // The generated URL will include the correct OPML base url
        String opmlFormatString = Opml.getCorrectUrlImpl(builder.toString(), false, false);
        return opmlFormatString;

    }

    public BaseRequest<ArrayList<ContentProviderOperation>> buildNonViewModelProfileRequest(String profileId, String nextToken, boolean isMe, boolean isPollRequest) {
        // Callers get null instead of a request when profileId is null or empty, and must check
        // for it.
        if (TextUtils.isEmpty(profileId)) {
            return null;
        }

        String profileUri = getProfileUriForDataRequest(profileId, nextToken, isMe, isPollRequest);
        RequestTrackingCategory trackingCategory = isMe ? RequestTrackingCategory.PROFILE_ME : RequestTrackingCategory.PROFILE;

        return new BasicRequest<>(profileUri, trackingCategory, new ProfileV2Parser(isMe));
    }

    public BaseRequest<Profile> buildProfileDataRequest(String profileId, String nextToken, boolean isMe, boolean isPollRequest) {
        if (TextUtils.isEmpty(profileId)) {
            return null;
        }

        String profileUri = getProfileUriForDataRequest(profileId, nextToken, isMe, isPollRequest);
        RequestTrackingCategory trackingCategory = isMe ? RequestTrackingCategory.PROFILE_ME : RequestTrackingCategory.PROFILE;

        // Uses the same URL as the operations request; only the parser differs, reading the JSON
        // straight into a Profile.
        return new BasicRequest<>(profileUri, trackingCategory, new GsonResponseParser<>(Profile.class));
    }

    /**
     * Builds a request for a profile's view model collection.
     */
    public BaseRequest<IViewModelCollection> buildProfileRequest(String profileUri, boolean isMe) {
        RequestTrackingCategory trackingCategory = isMe ? RequestTrackingCategory.PROFILE_ME : RequestTrackingCategory.PROFILE;
        // profileUri is used unchanged, without getCorrectUrlImpl, so it must already be complete;
        // the parser is the shared one from ViewModelRequestFactory.
        return new BasicRequest<>(
                profileUri,
                trackingCategory,
                ViewModelRequestFactory.VIEW_MODEL_NETWORK_PARSER
        );
    }

}
