/*
 * Parses a raw JSON resource into one name-keyed map of FeatureConfig, streaming through it with
 * Gson's JsonReader: features become on or off entries with no value, resources become enabled
 * entries carrying their string.
 */
package tunein.base.featureprovider;

import android.content.Context;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Reads feature settings from a feature file among the app's resources: a raw JSON resource
 * {"features": {name: true|false, ...}, "resources": {name: value, ...}}.
 */
public class ResourceFeatureProviderParser implements IFeatureProviderParser {
    private static final String SECTION_FEATURES = "features";
    private static final String SECTION_RESOURCES = "resources";

    /**
     * Sections other than features and resources are skipped.
     */
    @Override
    public HashMap<String, FeatureConfig> parse(Context context, int resId) throws IOException {
        HashMap<String, FeatureConfig> result = new HashMap<>();
        // Decoded as UTF-8; closing the reader in the finally block also closes the raw resource
        // stream, even when parsing throws.
        JsonReader reader = new JsonReader(new InputStreamReader(context.getResources().openRawResource(resId), "UTF-8"));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String section = reader.nextName();
                if (!SECTION_FEATURES.equals(section) && !SECTION_RESOURCES.equals(section)) {
                    reader.skipValue();
                    continue;
                }
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // Both sections fill the same map, so a name in both keeps whichever entry the
                    // file lists last.
                    if (SECTION_FEATURES.equals(section)) {
                        // nextBoolean throws IllegalStateException if a feature's value is not a
                        // JSON boolean.
                        result.put(name, new FeatureConfig(FeatureConfig.FeatureType.Feature, reader.nextBoolean(), null));
                    } else {
                        // nextString also accepts a JSON number, returning its text.
                        result.put(name, new FeatureConfig(FeatureConfig.FeatureType.Resource, true, reader.nextString()));
                    }
                }
                reader.endObject();
            }
            reader.endObject();
        } finally {
            reader.close();
        }
        return result;
    }
}
