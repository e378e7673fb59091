package tunein.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the services the app starts as Android would: each made once, then handed its intents in
 * order while the main looper turns, so that a tune goes through the session controller and the
 * audio service. As a @Rule it also destroys them after the test, so that nothing a test started
 * plays on into the next test of its class.
 */
public class StartedServices extends ExternalResource {
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final List<Intent> mHandled = new ArrayList<>();

    @Override
    protected void after() {
        for (ServiceController<? extends Service> controller : mServices.values()) {
            controller.destroy();
        }
    }

    /** Hands every started service its intent, until none is left. */
    public void pump() {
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
            controller.get().onStartCommand(intent, 0, mHandled.size());
        }
    }

    /** Pumps services and the main looper until the condition holds; false after the timeout. */
    public boolean until(BooleanSupplier condition, long timeoutMs) {
        return ApiServerRule.waitFor(() -> {
            pump();
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    /** The first intent with this action that a service was handed, pumping for it; null after the timeout. */
    public Intent awaitHandled(String action, long timeoutMs) {
        until(() -> handled(action) != null, timeoutMs);
        return handled(action);
    }

    private Intent handled(String action) {
        for (Intent intent : mHandled) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** The service of this class made so far, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = mServices.get(serviceClass.getName());
        return controller == null ? null : (T) controller.get();
    }
}
