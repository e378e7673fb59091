package tunein.subscription;

import tunein.settings.SubscriptionSettings;

/**
 * Whether the user is subscribed.
 */
public interface UserSubscriptionState {
    boolean isSubscribed();

    /**
     * Answers from the subscription settings.
     */
    class SettingsUserSubscriptionState implements UserSubscriptionState {
        @Override
        public boolean isSubscribed() {
            return SubscriptionSettings.isSubscribed();
        }
    }
}
