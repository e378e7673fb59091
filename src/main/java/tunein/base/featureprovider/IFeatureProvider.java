package tunein.base.featureprovider;

import android.content.Context;

/**
 * Answers whether named features are on, and supplies the values and resource ids they name.
 */
public interface IFeatureProvider {
    float getFloatValue(String resourceName, float defaultValue, Context context);

    int getIntValue(String resourceName, int defaultValue, Context context);

    String[] getProvidedFeatureNames();

    int getResourceId(String resourceName, int defaultResId, Context context);

    String getStringValue(String resourceName, Context context);

    String getStringValue(String resourceName, String defaultValue, Context context);

    boolean isFeatureEnabled(String featureName, Context context);

    boolean matchesFeatureName(String providedName, String requestedName);
}
