package tunein.lifecycle;

import android.content.Context;

public interface UserLifecycleEvents {
    /**
     * Shared default implementation, created once when the interface is first initialized.
     */
    UserLifecycleEvents INSTANCE = new Instance();

    void onAudioStop(Context context);

    void onAudioTune(Context context);

    void onSubscriptionStatusChanged(Context context);

    void onUnlockActivated(Context context);

    void onUserSignedIn(Context context);

    void onUserSignedOut(Context context);
}
