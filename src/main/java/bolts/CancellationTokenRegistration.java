/*
 * Detaches a registered action from its cancellation token source. Closing is idempotent and
 * guarded by a private lock.
 */
package bolts;

import java.io.Closeable;

public class CancellationTokenRegistration implements Closeable {

    private Runnable action;
    private boolean closed;
    private Object lock = new Object();
    private CancellationTokenSource tokenSource;

    public void close() {
        synchronized (this.lock) {
            // The closed flag turns repeat calls into no-ops, so unregister runs at most once.
            if (!this.closed) {
                this.closed = true;
                if (this.tokenSource != null) {
                    this.tokenSource.unregister(this);
                }
                this.tokenSource = null;
                this.action = null;
            }
        }
    }
}
