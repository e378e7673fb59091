package tunein.library.common;

public class PendingIntentIdManager {
    // Pending intent id
    private static final int DEFAULT_PENDING_INTENT_INDEX = 606454 + ((int)Math.floor(10000000 * Math.random()));
    private static int sPendingIntentId = DEFAULT_PENDING_INTENT_INDEX;

    // Hands out ids for pending intents that are unique and shared across the app.
    public static int getNextPendingIntentId() {
        synchronized (PendingIntentIdManager.class) {
            sPendingIntentId++;
            return sPendingIntentId;
        }
    }
}
