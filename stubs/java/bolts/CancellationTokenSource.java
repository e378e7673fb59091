/** Stand-in for the Bolts framework's CancellationTokenSource: keeps the registrations of its token, which can unregister themselves. */
package bolts;

import java.util.ArrayList;
import java.util.List;

public class CancellationTokenSource {
    private final List<CancellationTokenRegistration> mRegistrations = new ArrayList<>();

    void unregister(CancellationTokenRegistration registration) {
        synchronized (mRegistrations) {
            mRegistrations.remove(registration);
        }
    }
}
