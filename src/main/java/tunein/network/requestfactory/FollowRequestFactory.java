/*
 * Builds GET requests to the OPML preset endpoint. Both public builders start from the OPML base
 * URL, append the endpoint, a command parameter and their arguments, then pass the builder to the
 * private buildRequest. That method runs the URL through Opml.getCorrectUrlImpl and attaches a
 * parser that reduces the reply to success plus a message.
 */
package tunein.network.requestfactory;

import android.net.Uri;
import android.text.TextUtils;

import tunein.base.network.parser.NetworkResponseParserAdapter;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.BaseResponse;
import tunein.library.opml.Opml;
import tunein.model.common.OpmlResponseObject;
import tunein.network.controller.FollowController;
import tunein.network.request.RequestTrackingCategory;
import tunein.network.request.UncachedGetRequest;
import tunein.network.response.OpmlUtil;

/**
 * Builds the OPML preset calls that follow and unfollow stations, shows, folders and songs.
 */
public class FollowRequestFactory {
    private static final String ENDPOINT = "Preset.ashx";

    /**
     * Follows (FOLLOW) or unfollows (UNFOLLOW) the guide ids, in the given folders, with their
     * tokens. Each list goes as one comma-separated parameter.
     */
    public BaseRequest<BaseResponse> buildRequest(int type, String[] folderIds, String[] guideIds, String[] tokens) {
        Uri.Builder builder = Uri.parse(Opml.getOpmlUrl()).buildUpon().appendPath(ENDPOINT);
        // Only FOLLOW maps to add; UNFOLLOW and any other int value send remove.
        builder.appendQueryParameter("c", type == FollowController.ICommand.FOLLOW ? "add" : "remove");
        // Each array is optional: a null or empty one adds no parameter at all, so tokens or
        // folders can be left out. Guide ids {"a", "b"} become a single id parameter whose value
        // is a,b before URL encoding.
        appendList(builder, "folderId", folderIds);
        appendList(builder, "id", guideIds);
        appendList(builder, "token", tokens);
        return buildRequest(builder);
    }

    /**
     * Follows (FOLLOW_SONG) or unfollows (UNFOLLOW_SONG) a song.
     */
    public BaseRequest<BaseResponse> buildSongRequest(int type, String artist, String title, String env) {
        Uri.Builder builder = Uri.parse(Opml.getOpmlUrl()).buildUpon().appendPath(ENDPOINT);
        // Only FOLLOW_SONG adds; any other value sends removeSong. Artist and title are appended
        // on every call.
        builder.appendQueryParameter("c", type == FollowController.ICommand.FOLLOW_SONG ? "addSong" : "removeSong");
        builder.appendQueryParameter("artist", artist);
        builder.appendQueryParameter("title", title);
        // env is sent only when it is neither null nor empty.
        if (!TextUtils.isEmpty(env)) {
            builder.appendQueryParameter("env", env);
        }
        return buildRequest(builder);
    }

    private static void appendList(Uri.Builder builder, String key, String[] values) {
        if (values == null || values.length == 0) {
            return;
        }
        builder.appendQueryParameter(key, TextUtils.join(",", values));
    }

    private static BaseRequest<BaseResponse> buildRequest(Uri.Builder builder) {
        // Both public builders end here, so follow, unfollow and song requests all get the same
        // URL pass and the FAVORITE_ADD tracking category.
        String url = Opml.getCorrectUrlImpl(builder.toString(), false, false);
        return new UncachedGetRequest<>(url, RequestTrackingCategory.FAVORITE_ADD, new FollowResponseParser());
    }

    /**
     * Reads the OPML reply's status into a BaseResponse.
     */
    private static class FollowResponseParser extends NetworkResponseParserAdapter<BaseResponse, OpmlResponseObject> {
        FollowResponseParser() {
            super(OpmlUtil.getParser());
        }

        @Override
        protected BaseResponse convert(OpmlResponseObject unit) {
            // A reply flagged as an error becomes an unsuccessful BaseResponse carrying that
            // reply's error message; any other reply counts as success.
            return new BaseResponse(!unit.isError(), unit.getErrorMessage());
        }
    }
}
