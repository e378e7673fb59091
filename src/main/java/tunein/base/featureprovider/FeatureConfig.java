package tunein.base.featureprovider;

/**
 * One imported setting: a feature that is on or off, or a resource with a value.
 */
public class FeatureConfig {
    public enum FeatureType {
        Feature,
        Resource
    }

    private final FeatureType mFeatureType;
    private final boolean mEnabled;
    private final String mValue;

    public FeatureConfig(FeatureType featureType, boolean enabled, String value) {
        mFeatureType = featureType;
        mEnabled = enabled;
        mValue = value;
    }

    public FeatureType getFeatureType() {
        return mFeatureType;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public String getValue() {
        return mValue;
    }
}
