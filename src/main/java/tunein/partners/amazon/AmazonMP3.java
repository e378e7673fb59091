package tunein.partners.amazon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds the intent that opens a song in the Amazon music store.
 */
public class AmazonMP3 {
    public AmazonMP3(Context context) {
    }

    /**
     * Null for an empty asin.
     */
    public Intent generateBuyIntent(String asin) {
        if (TextUtils.isEmpty(asin)) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/dp/" + Uri.encode(asin)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
