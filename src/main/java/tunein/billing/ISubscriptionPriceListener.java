/*
 * Callback contract for subscription price lookups, which reports either a failure or a list of
 * SKU and price pairs held in a plain mutable holder.
 */
package tunein.billing;

import java.util.List;

public interface ISubscriptionPriceListener {

    void onPricesLoadFailure();
    void onPricesLoaded(List<SkuPrice> skuList);

    class SkuPrice {
        public SkuPrice(String sku, String price) {
            this.sku = sku;
            this.price = price;
        }

        public String sku;
        public String price;
    }
}
