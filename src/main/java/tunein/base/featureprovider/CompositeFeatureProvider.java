/*
 * Routes each lookup by name to the providers registered under that name and returns the first
 * usable answer, falling back to the caller's default. Providers enter through
 * registerFeatureProvider, directly or through importFeatureMap and importFromFile, which wrap
 * parsed configuration in one dynamic provider. Registration order decides priority, because each
 * name's list is walked from the front. Feature checks differ from value lookups: every registered
 * provider must agree that the feature is enabled.
 */
package tunein.base.featureprovider;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Composite Feature provider that supports a list of feature providers.
 */
public class CompositeFeatureProvider implements IFeatureProvider {
    private static final String LOG_TAG = CompositeFeatureProvider.class.getSimpleName();
    /**
     * Maps each feature or resource name to its providers in registration order. It is a plain
     * HashMap, so registering while lookups run on other threads is unguarded.
     */
    private Map<String, List<IFeatureProvider>> providerMap = new HashMap<>();

    /**
     * Shared guard for the value lookups: an empty name or a null context throws, and null comes
     * back when nothing is registered under the name.
     */
    private List<IFeatureProvider> getProviders(String resourceName, Context context) {
        if (TextUtils.isEmpty(resourceName)) {
            throw new IllegalArgumentException("resourceName");
        }
        if (context == null) {
            throw new IllegalArgumentException("context");
        }
        return providerMap.get(resourceName);
    }

    public float getFloatValue(String resourceName, float defaultValue, Context context) {
        List<IFeatureProvider> providers = getProviders(resourceName, context);
        if (providers != null) {
            for (IFeatureProvider provider : providers) {
                float result = provider.getFloatValue(resourceName, defaultValue, context);
                // Zero counts as no answer, so the next provider is asked. If the default is 5 and
                // the first provider returns 0, the second is consulted, and if every provider
                // returns 0 the caller still gets 5.
                if (result != 0.0F) {
                    return result;
                }
            }
        }
        return defaultValue;
    }

    public int getIntValue(String resourceName, int defaultValue, Context context) {
        List<IFeatureProvider> providers = getProviders(resourceName, context);
        if (providers != null) {
            for (IFeatureProvider provider : providers) {
                int result = provider.getIntValue(resourceName, defaultValue, context);
                if (result != 0) {
                    return result;
                }
            }
        }
        return defaultValue;
    }

    public String[] getProvidedFeatureNames() {
        return new String[0];
    }

    public int getResourceId(String resourceName, int defaultResId, Context context) {
        List<IFeatureProvider> providers = getProviders(resourceName, context);
        if (providers != null) {
            for (IFeatureProvider provider : providers) {
                int result = provider.getResourceId(resourceName, defaultResId, context);
                if (result != 0) {
                    return result;
                }
            }
        }
        return defaultResId;
    }

    public String getStringValue(String resourceName, Context context) {
        return getStringValue(resourceName, null, context);
    }

    public String getStringValue(String resourceName, String defaultValue, Context context) {
        List<IFeatureProvider> providers = getProviders(resourceName, context);
        if (providers != null) {
            for (IFeatureProvider provider : providers) {
                // Asks providers through the one-argument form, so a provider's own fallback
                // cannot pass for an answer and only a non-null result stops the loop.
                String result = provider.getStringValue(resourceName, context);
                if (result != null) {
                    return result;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Sorts every entry into a single new provider, as a feature or as a resource depending on its
     * type. That provider is registered only after the loop, so it joins the map with all of its
     * imported names at once.
     */
    public void importFeatureMap(HashMap<String, FeatureConfig> features) {
        FeatureConfig value;
        DynamicFeatureProvider dynamicFeatureProvider = new DynamicFeatureProvider();
        for (Map.Entry<String, FeatureConfig> entry : features.entrySet()) {
            value = entry.getValue();
            FeatureConfig.FeatureType featureType = value.getFeatureType();
            String name = entry.getKey();
            if (featureType == FeatureConfig.FeatureType.Feature) {
                dynamicFeatureProvider.importFeature(name, value);
            } else {
                dynamicFeatureProvider.importResource(name, value);
            }
        }
        registerFeatureProvider(dynamicFeatureProvider);
    }

    public void importFromFile(Context context, int resId) throws IOException {
        // Any IOException from parsing reaches the caller, and in that case nothing is registered.
        importFeatureMap(((IFeatureProviderParser) new ResourceFeatureProviderParser()).parse(context, resId));
    }

    /**
     * Unlike the value lookups, a null context returns false instead of throwing. A name with no
     * providers counts as enabled, and with providers it is enabled only if every one of them
     * agrees.
     */
    public boolean isFeatureEnabled(String featureName, Context context) {
        if (TextUtils.isEmpty(featureName)) {
            throw new IllegalArgumentException("featureName");
        } else if (context == null) {
            return false;
        } else {
            List<IFeatureProvider> providers = providerMap.get(featureName);
            if (providers == null) {
                return true;
            }
            for (IFeatureProvider provider : providers) {
                if (!provider.isFeatureEnabled(featureName, context)) {
                    return false;
                }
            }
            return true;
        }
    }

    public boolean matchesFeatureName(String providedName, String requestedName) {
        return false;
    }

    /**
     * Logs the enabled state of each name that has a provider, and goes through isFeatureEnabled,
     * so a null context logs every feature as disabled.
     */
    public void outputToLogAllRegisteredFeatures(Context context) {
        for (String feature : providerMap.keySet()) {
            if (isFeatureEnabled(feature, context)) {
                Log.d(LOG_TAG, "Feature enabled : " + feature);
            } else {
                Log.d(LOG_TAG, "Feature disabled : " + feature);
            }
        }
    }

    public void registerFeatureProvider(List<IFeatureProvider> providerList) {
        for (IFeatureProvider featureProvider : providerList) {
            registerFeatureProvider(featureProvider);
        }
    }

    /**
     * Adds the provider under each name it reports. A name listed twice is added twice, and later
     * providers rank behind earlier ones for the same name.
     */
    public void registerFeatureProvider(IFeatureProvider provider) {
        for (String featureName : provider.getProvidedFeatureNames()) {
            List<IFeatureProvider> providerSet = providerMap.get(featureName);
            if (providerSet == null) {
                providerSet = new ArrayList<>(1);
                providerMap.put(featureName, providerSet);
            }
            providerSet.add(provider);
        }
    }
}
