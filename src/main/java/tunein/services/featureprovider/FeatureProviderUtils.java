/*
 * Static shortcuts that forward feature checks and resource lookups to the application's default
 * feature provider; isFeatureEnabled always supplies the application context, while getResourceId
 * uses the caller's context.
 */
package tunein.services.featureprovider;

import android.content.Context;

import tunein.library.common.TuneIn;

public class FeatureProviderUtils {

    public static boolean isFeatureEnabled(String featureName) {
        return TuneIn.get().getDefaultFeatureProvider().isFeatureEnabled(
                    featureName, TuneIn.get().getApplicationContext());
    }

    public static int getResourceId(String featureName, int defId, Context context) {
        return TuneIn.get().getDefaultFeatureProvider().getResourceId(featureName, defId, context);
    }
}
