package utility;

import android.text.TextUtils;

/**
 * String helpers for messages that go into reports.
 */
public class StringUtils {

    /**
     * Reduces an error's text ("com.android.volley.TimeoutError: detail") to its simple type name
     * ("TimeoutError"), so that reports of the same kind of failure read alike.
     */
    public static String generalizeNetworkErrorMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return message;
        }
        int colon = message.indexOf(':');
        String type = colon >= 0 ? message.substring(0, colon) : message;
        int dot = type.lastIndexOf('.');
        return dot >= 0 ? type.substring(dot + 1) : type;
    }
}
