/** Stand-in for Google Play services' PlusShare: reads the deep-link id a Google+ post opened the app with. */
package com.google.android.gms.plus;

import android.content.Intent;

public final class PlusShare {
    public static final String PARAM_CONTENT_DEEP_LINK_ID = "deep_link_id";

    /** The "deep_link_id" query parameter of the intent's data, or null. */
    public static String getDeepLinkId(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return null;
        }
        return intent.getData().getQueryParameter(PARAM_CONTENT_DEEP_LINK_ID);
    }
}
