/*
 * Holds features and resources imported at run time in two name-keyed maps; isFeatureEnabled
 * consults only the feature map and getStringValue only the resource map.
 */
package tunein.base.featureprovider;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A provider filled at run time with imported features and resources.
 */
public class DynamicFeatureProvider extends AbstractFeatureProvider {
    private final Map<String, FeatureConfig> mFeatures = new HashMap<>();
    private final Map<String, FeatureConfig> mResources = new HashMap<>();

    public void importFeature(String name, FeatureConfig config) {
        // Importing a name again replaces its earlier config.
        mFeatures.put(name, config);
    }

    public void importResource(String name, FeatureConfig config) {
        mResources.put(name, config);
    }

    @Override
    public String[] getProvidedFeatureNames() {
        // Sized by both maps, so a name imported both as a feature and as a resource is listed
        // twice.
        String[] names = new String[mFeatures.size() + mResources.size()];
        int i = 0;
        for (String name : mFeatures.keySet()) {
            names[i++] = name;
        }
        for (String name : mResources.keySet()) {
            names[i++] = name;
        }
        return names;
    }

    @Override
    public boolean isFeatureEnabled(String featureName, Context context) {
        FeatureConfig config = mFeatures.get(featureName);
        // Names never imported count as enabled; only an imported config that is off disables a
        // feature.
        return config == null || config.isEnabled();
    }

    @Override
    public String getStringValue(String resourceName, Context context) {
        FeatureConfig config = mResources.get(resourceName);
        return config == null ? null : config.getValue();
    }
}
