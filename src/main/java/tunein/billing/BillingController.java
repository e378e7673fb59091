/*
 * Declares what a billing store must offer: checking subscriptions, starting one, and loading
 * their prices, each answering through its listener. It must also accept forwarded activity
 * results, unsubscribe, and be released with destroy.
 */
package tunein.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * A store that sells and checks the premium subscriptions.
 */
public interface BillingController {
    void checkSubscription(Context context, List<String> skuList, ISubscriptionStatusListener listener);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void subscribe(Activity activity, String sku, ISubscriptionListener listener);

    void getSubscriptionPrices(Context context, List<String> skuList, ISubscriptionPriceListener listener);

    void unsubscribe();

    void destroy();
}
