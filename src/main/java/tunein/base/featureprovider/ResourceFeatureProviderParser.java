package tunein.base.featureprovider;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads feature settings from a feature file among the app's resources.
 */
public class ResourceFeatureProviderParser implements IFeatureProviderParser {
    @Override
    public HashMap<String, FeatureConfig> parse(Context context, int resId) throws IOException {
        throw new UnsupportedOperationException("not written yet");
    }
}
