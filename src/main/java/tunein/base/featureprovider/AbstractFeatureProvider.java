/*
 * Supplies neutral defaults so a concrete provider only has to list its feature names and override
 * the lookups it actually serves. Numeric and resource lookups hand back the caller's default, the
 * one-argument string lookup yields null, and every feature reports enabled. The defaulted string
 * lookup goes through the one-argument form, so overriding that one method covers both.
 */
package tunein.base.featureprovider;

import android.content.Context;
import android.text.TextUtils;

/**
 *  Abstract class to be used as a base implementation by external providers. Provides a default implementation
 *  for all the methods defined interface.
 */
public abstract class AbstractFeatureProvider implements IFeatureProvider {

    public float getFloatValue(String resourceName, float defaultValue, Context context) {
        return defaultValue;
    }

    public int getIntValue(String resourceName, int defaultValue, Context context) {
        return defaultValue;
    }

    public abstract String[] getProvidedFeatureNames();

    public int getResourceId(String resourceName, int defaultResId, Context context) {
        return defaultResId;
    }

    public String getStringValue(String resourceName, Context context) {
        return null;
    }

    public String getStringValue(String resourceName, String defaultValue, Context context) {
        String resultString = getStringValue(resourceName, context);
        // An empty string counts as no value, the same as null, so "" never hides the caller's
        // default.
        return TextUtils.isEmpty(resultString) ? defaultValue : resultString;
    }

    public boolean isFeatureEnabled(String featureName, Context context) {
        return true;
    }

    public final boolean matchesFeatureName(String providedName, String requestedName) {
        // Final and case-sensitive, and it throws NullPointerException when providedName is null.
        return providedName.equals(requestedName);
    }
}
