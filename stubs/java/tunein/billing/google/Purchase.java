/** Stand-in for the Google Play in-app billing helper's Purchase: an owned product (the stand-in store never has one). */
package tunein.billing.google;

public class Purchase {
    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
