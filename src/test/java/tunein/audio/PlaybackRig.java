package tunein.audio;

import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import tunein.audio.audiosession.AudioSessionController;
import tunein.audio.audiosession.model.AudioSession;
import tunein.testing.StartedServices;

/**
 * The app's services run as Android would (made once, handed their intents, destroyed after the
 * test) while the main looper turns, so that a tune goes through the app's own session
 * controller, session service, audio service and players to the stand-ins and back.
 */
public final class PlaybackRig extends StartedServices {

    /** Pumps services and the main looper until the condition holds; fails after 15 s. */
    public void await(String what, BooleanSupplier condition) {
        if (!until(condition, 15000)) {
            throw new AssertionError("Timed out waiting for " + what + "; session: " + describe(session()));
        }
    }

    /** Picks a row of the app's list dialog shown last. */
    static void pickFromDialog(int index) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(tunein.base.R.id.dialog_list);
        list.performItemClick(null, index, index);
    }

    public static AudioSession session() {
        return AudioSessionController.getInstance().getAudioSession();
    }

    private static String describe(AudioSession session) {
        return session == null ? "none" : session.getUniqueId() + " state " + session.getState() + " at "
                + session.getStreamPosition() + " ms, " + session.getPrimaryAudioTitle() + " / "
                + session.getSecondaryAudioTitle() + " - " + session.getSecondaryAudioSubtitle();
    }
}
