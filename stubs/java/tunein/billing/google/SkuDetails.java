/** Stand-in for the Google Play in-app billing helper's SkuDetails: a product's SKU and price. */
package tunein.billing.google;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
