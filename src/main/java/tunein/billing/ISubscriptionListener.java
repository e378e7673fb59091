package tunein.billing;

/**
 * Told how a subscription purchase ended.
 */
public interface ISubscriptionListener {
    /**
     * @param showErrorDialog false when the user cancelled, true for an error.
     */
    void onSubscriptionFailure(boolean showErrorDialog);

    void onSubscriptionSuccess(String sku, String receipt);
}
