package tunein.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.widget.ListView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import audio.library.RecordingLibrary;
import tunein.audio.audiosession.AudioSessionController;
import tunein.audio.audiosession.model.AudioSession;
import tunein.testing.ApiServerRule;

/**
 * Runs the services the app starts as Android would (each made once, then handed its intents,
 * destroyed after the test), while the main looper turns, so that a tune goes through the app's
 * own session controller, session service, audio service and players to the stand-ins and back.
 */
public final class PlaybackRig extends ExternalResource {
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private int mStartId;

    /**
     * Destroys the services made, so that nothing a test started plays on into the next test.
     */
    @Override
    protected void after() {
        for (ServiceController<? extends Service> controller : mServices.values()) {
            controller.destroy();
        }
    }

    /** Hands every started service its intent, until none is left. */
    void pumpServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = mServices.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                mServices.put(name, controller);
            }
            controller.get().onStartCommand(intent, 0, ++mStartId);
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = mServices.get(serviceClass.getName());
        return controller == null ? null : (T) controller.get();
    }

    /** Pumps services and the main looper until the condition holds; fails after 15 s. */
    public void await(String what, BooleanSupplier condition) {
        if (!ApiServerRule.waitFor(() -> {
            pumpServices();
            return condition.getAsBoolean();
        }, 15000)) {
            throw new AssertionError("Timed out waiting for " + what + "; session: " + describe(session()));
        }
    }

    /**
     * The recordings library is made once per process, on the files of the application that made
     * it; a test's application has files of its own.
     */
    static void renewRecordingLibrary() {
        clearStatic(RecordingLibrary.class, "sRecordingLibrary");
    }

    /** Picks a row of the app's list dialog shown last. */
    static void pickFromDialog(int index) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(tunein.base.R.id.dialog_list);
        list.performItemClick(null, index, index);
    }

    /** Drops a process-wide instance that was made for an earlier test's application. */
    static void clearStatic(Class<?> owner, String field) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static AudioSession session() {
        return AudioSessionController.getInstance().getAudioSession();
    }

    static String describe(AudioSession session) {
        return session == null ? "none" : session.getUniqueId() + " state " + session.getState() + " at "
                + session.getStreamPosition() + " ms, " + session.getPrimaryAudioTitle() + " / "
                + session.getSecondaryAudioTitle() + " - " + session.getSecondaryAudioSubtitle();
    }
}
