package tunein.services.featureprovider;

import android.content.Context;

import tunein.base.featureprovider.IFeatureProvider;

/**
 * Validates a {@link IFeatureProvider} for the application type.
 */
public class AppFeatureProviderValidator {

    /**
     * Signals features that don't fit the application type.
     */
    public static class IllegalFeaturesForApplicationType extends RuntimeException {
    }

    /**
     * @param context             Context, must not be null
     * @param isPhoneApp          true if this is the phone app
     * @param featureProvider     FeatureProvider instance to validate, must not be null
     * @return                    true if this is not the phone app
     * @throws IllegalArgumentException if context or featureProvider are null
     */
    public boolean validate(final Context context, final boolean isPhoneApp, final IFeatureProvider featureProvider) {

        // Context is checked first, so when both arguments are null the exception names "context".
        if (context == null) {
            throw new IllegalArgumentException("context");
        }

        if (featureProvider == null) {
            throw new IllegalArgumentException("featureProvider");
        }

        // The result depends only on isPhoneApp. The provider's features are not inspected, so any
        // non-null provider passes outside the phone app.
        boolean valid = !isPhoneApp;

        return valid;
    }
}
