/*
 * Records the current wall-clock time under a preference name, and later reports whether strictly
 * more than a given number of milliseconds has passed since then; a name never written reads as 0,
 * so the check returns true.
 */
package tunein.settings;

public class SettingsTimeHelper {

    public static boolean checkTimeSince(Settings settings, String name, long desiredPeriod) {
        long preferenceTime = settings.readPreference(name, 0L);
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - preferenceTime;
        if (elapsedTime > desiredPeriod) {
            return true;
        }
        return false;
    }

    public static void writeTimestamp(Settings settings, String name) {
        long currentTime = System.currentTimeMillis();
        settings.writePreference(name, currentTime);
    }
}
