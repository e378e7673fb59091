/** Stand-in for the Google Play in-app billing helper's Inventory: the user owns nothing, and no product details are known. */
package tunein.billing.google;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }

    public boolean hasPurchase(String sku) {
        return false;
    }

    public List<String> getAllOwnedSkus(String itemType) {
        return new ArrayList<>();
    }
}
