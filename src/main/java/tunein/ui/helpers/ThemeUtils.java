package tunein.ui.helpers;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads resource ids from the attributes of a context's theme.
 */
public class ThemeUtils {

    /**
     * The resource id the theme of context gives the attribute attrId, or defaultId when the theme
     * does not set it.
     */
    public static int getThemedResource(Context context, int attrId, int defaultId) {
        if (context == null) {
            return defaultId;
        }
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attrId, value, true) || value.resourceId == 0) {
            return defaultId;
        }
        return value.resourceId;
    }
}
