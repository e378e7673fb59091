package tunein.ui.helpers;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import tunein.controllers.UpsellController;

/**
 * Starts the subscription (upsell) flow for an item that needs a subscription.
 */
public class SubscriptionWall {
    public static final String SUB_ORIGIN_ACTION = "action";

    /**
     * Opens the upsell page. The source names the screen the flow started from (the origin when
     * there is none); extraArgs, when given, go along with the other extras.
     */
    public static void trySubscribing(Activity activity, String template, String origin, String guideId,
                                      boolean autoPurchase, String itemToken, Bundle extraArgs, String source) {
        Bundle args = new Bundle();
        if (extraArgs != null) {
            args.putAll(extraArgs);
        }
        args.putString("key_upsell_from_screen", TextUtils.isEmpty(source) ? origin : source);
        if (!TextUtils.isEmpty(template)) {
            args.putString("extra_key_upsell_template", template);
        }
        args.putString("extra_key_guide_id", guideId);
        args.putString("extra_key_item_token", itemToken);
        args.putBoolean("auto_purchase", autoPurchase);
        new UpsellController(activity).launchUpsell(args);
    }
}
