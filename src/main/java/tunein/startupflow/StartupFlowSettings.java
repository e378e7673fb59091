package tunein.startupflow;

import tunein.settings.SettingsFactory;

/**
 * Startup-flow state kept across launches: whether the splash screen has run before.
 */
public class StartupFlowSettings {
    private static final String KEY_FIRST_LAUNCH_OF_SPLASH = "startupflow.isFirstLaunchOfSplash";

    public static boolean isFirstLaunchOfSplash() {
        return SettingsFactory.getMainSettings().readPreference(KEY_FIRST_LAUNCH_OF_SPLASH, true);
    }

    public static void setFirstLaunchOfSplash(boolean isFirstLaunch) {
        SettingsFactory.getMainSettings().writePreference(KEY_FIRST_LAUNCH_OF_SPLASH, isFirstLaunch);
    }
}
