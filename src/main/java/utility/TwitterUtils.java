package utility;

import android.content.Context;

import tunein.library.R;

/**
 * Opens a Twitter profile page.
 */
public class TwitterUtils {
    /**
     * The app's own Twitter handle, as a string resource.
     */
    public static final int TUNEIN_SCREEN_NAME = R.string.twitter_handle;

    public static void viewOnTwitter(Context context, int screenNameResId) {
        Utils.launchUrl(context, "https://twitter.com/" + context.getString(screenNameResId));
    }
}
