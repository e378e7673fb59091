/*
 * Defines the user events the app reacts to, together with a shared default implementation,
 * INSTANCE, through which callers report tune, stop, subscription, unlock and sign-in changes.
 */
package tunein.lifecycle;

import android.content.Context;

import tunein.audio.audiosession.AudioSessionController;
import tunein.prompts.RatingsManager;

public interface UserLifecycleEvents {
    /**
     * Created once when the interface is first used; every caller that reaches it shares this one
     * Instance, which keeps no state of its own.
     */
    UserLifecycleEvents INSTANCE = new Instance();

    void onAudioStop(Context context);

    void onAudioTune(Context context);

    void onSubscriptionStatusChanged(Context context);

    void onUnlockActivated(Context context);

    void onUserSignedIn(Context context);

    void onUserSignedOut(Context context);

    /**
     * The app's handling of user events: a change in what the user may hear (subscription, unlock,
     * sign-in or sign-out) refreshes the config; tune and stop count towards the ratings prompt.
     */
    class Instance implements UserLifecycleEvents {
        @Override
        public void onAudioStop(Context context) {
            // Stops are counted separately from tunes, which onAudioTune reports through
            // trackPlayAction.
            RatingsManager.getInstance().trackStopAction();
        }

        @Override
        public void onAudioTune(Context context) {
            RatingsManager.getInstance().trackPlayAction();
        }

        @Override
        public void onSubscriptionStatusChanged(Context context) {
            // Ignores the context and only asks the AudioSessionController singleton to refresh
            // its config; the unlock, sign-in and sign-out handlers below do the same.
            AudioSessionController.getInstance().configRefresh();
        }

        @Override
        public void onUnlockActivated(Context context) {
            AudioSessionController.getInstance().configRefresh();
        }

        @Override
        public void onUserSignedIn(Context context) {
            AudioSessionController.getInstance().configRefresh();
        }

        @Override
        public void onUserSignedOut(Context context) {
            AudioSessionController.getInstance().configRefresh();
        }
    }
}
