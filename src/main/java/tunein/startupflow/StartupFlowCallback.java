/*
 * Lets startup helpers read first-launch state, launch an intent and stop timers.
 */
package tunein.startupflow;

import android.content.Intent;

public interface StartupFlowCallback {

    boolean isFirstLaunchAfterInstall();

    void launchIntent(Intent intent);

    void stopTimers();

}
