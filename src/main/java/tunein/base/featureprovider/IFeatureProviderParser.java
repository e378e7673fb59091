package tunein.base.featureprovider;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads feature settings, by name, from a resource file.
 */
public interface IFeatureProviderParser {
    HashMap<String, FeatureConfig> parse(Context context, int resId) throws IOException;
}
