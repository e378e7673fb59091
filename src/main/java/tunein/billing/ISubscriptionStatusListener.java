package tunein.billing;

/**
 * Told whether the store holds an active subscription, with its SKU and token when it does.
 */
public interface ISubscriptionStatusListener {
    void onSubscriptionStatusLoaded(boolean subscribed, String sku, String token);
}
