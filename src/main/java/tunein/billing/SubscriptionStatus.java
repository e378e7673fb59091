package tunein.billing;

/**
 * A user's subscription status as the account server states it, kept as its text.
 */
public class SubscriptionStatus {
    private final String mStatus;

    public SubscriptionStatus(String status) {
        mStatus = status;
    }

    @Override
    public String toString() {
        return mStatus;
    }
}
