package tunein.settings;

/**
 * A source of the app-config settings, handed out by OptionsSettings.createProvider.
 */
public interface OptionsSettingsProvider {
}
