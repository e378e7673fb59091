package tunein.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the services the app starts as Android would: each made once, then handed its intents in
 * order (the same idea as tunein.audio.PlaybackRig). Use with ApiServerRule.waitFor, pumping in
 * the condition, so that a tune goes through the session controller and the audio service.
 */
public final class StartedServices {
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final List<Intent> mHandled = new ArrayList<>();
    private int mStartId;

    /** Hands every started service its intent, until none is left; returns false (for waitFor). */
    public boolean pump() {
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
            mHandled.add(intent);
            controller.get().onStartCommand(intent, 0, ++mStartId);
        }
        return false;
    }

    /** The intents handed to services so far with this action, oldest first. */
    public List<Intent> handled(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : mHandled) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }
}
