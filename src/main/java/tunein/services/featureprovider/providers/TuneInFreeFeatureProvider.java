/*
 * Decides which mini player buttons are on for this provider: play/stop is off, play/pause, stop
 * and skip back are on, and any other name defers to the base provider. getStringValue only
 * forwards to the base class.
 */
package tunein.services.featureprovider.providers;

import android.content.Context;

import tunein.base.featureprovider.AbstractFeatureProvider;

/**
 * Provider for TuneIn Free
 */
public class TuneInFreeFeatureProvider extends AbstractFeatureProvider {

    /**
     * getProvidedFeatureNames returns this same array instance each time; its four names are
     * exactly the ones that isFeatureEnabled answers without consulting the base class.
     */
    public static final String[] ALL_FEATURES =
            {
                    "FeatureProvider.Player.UI.MiniPlayer.SupportsButtonPlayPause",
                    "FeatureProvider.Player.UI.MiniPlayer.SupportsButtonPlayStop",
                    "FeatureProvider.Player.UI.MiniPlayer.SupportsButtonStop",
                    "FeatureProvider.Player.UI.MiniPlayer.SupportsButtonSkipBack",
            };

    @Override
    public String[] getProvidedFeatureNames() {
        return ALL_FEATURES;
    }

    @Override
    public boolean isFeatureEnabled(final String featureName, final Context context) {

        final boolean enabled;

        // Play/stop is tested first and forced off, so this provider shows play/pause with a
        // separate stop button rather than a combined play/stop one.
        if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.MiniPlayer.SupportsButtonPlayStop")) {
            enabled = false;
        } else if (matchesFeatureName(
                featureName, "FeatureProvider.Player.UI.MiniPlayer.SupportsButtonPlayPause") ||
                matchesFeatureName(
                        featureName, "FeatureProvider.Player.UI.MiniPlayer.SupportsButtonStop") ||
                matchesFeatureName(
                        featureName, "FeatureProvider.Player.UI.MiniPlayer.SupportsButtonSkipBack")) {
            // These three names are forced on, whatever the base class would return for them.
            enabled = true;
        } else {
            // Any name not listed in ALL_FEATURES gets the base class's answer, unchanged.
            enabled = super.isFeatureEnabled(featureName, context);
        }

        return enabled;
    }

    @Override
    public String getStringValue(final String featureName, final Context context) {
        return super.getStringValue(featureName, context);
    }
}
