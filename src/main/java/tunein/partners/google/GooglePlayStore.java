package tunein.partners.google;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Hands songs and the app's own page over to the Google Play store app.
 */
public class GooglePlayStore {

    private static final String STORE_PACKAGE = "com.android.vending";

    public static boolean isPlayStoreAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store's music search for the song.
     */
    public static void buySong(Context context, String asin) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(asin) + "&c=music"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the app's own store page.
     */
    public static void openPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
