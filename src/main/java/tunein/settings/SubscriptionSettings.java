/*
 * Static accessors over stored preferences for subscription state, product SKUs, their prices and
 * upsell display options. Most values go through TuneIn.readPreference and writePreference, while
 * upsell timing, template and launch flags use SettingsFactory.getMainSettings(). setSkus stores
 * up to four SKUs and clears the price of any slot left empty. It then asks a
 * SubscriptionController for current prices and files each one back by matching its SKU to a slot
 * through setPrice. Changes to the platform subscription flag or to the token fire
 * onSubscriptionStatusChanged, and a user counts as subscribed if either one is set.
 */
package tunein.settings;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tunein.billing.ISubscriptionPriceListener;
import tunein.controllers.SubscriptionController;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.lifecycle.UserLifecycleEvents;
import tunein.utils.ExternalPropertiesUtil;

public class SubscriptionSettings {
    /**
     * When true, isSubscribed, setIsSubscribedPlatform, setSubscriptionsEnabled and the price
     * callback write debug lines to logcat under TAG.
     */
    public static final Boolean DEBUG = Boolean.valueOf(false);
    private static final String TAG = SubscriptionSettings.class.getSimpleName();

    public static boolean canSubscribe() {
        // The same check as canSubscribe(true), but without reporting a failure reason.
        return canSubscribe(false);
    }

    /**
     * Can subscribe checks if subscriptions are enabled and if google billing is present or not
     *
     * @param reportError reportSubscriptionFailure
     */
    public static boolean canSubscribe(boolean reportError) {
        // When Globals.isDev() and Globals.overrideCanSubscribe() both hold, returns true at once,
        // without checking or reporting anything.
        if (Globals.isDev() && Globals.overrideCanSubscribe()
                )
            return true;
        boolean subscriptionsEnabled = isSubscriptionsEnabled();
        boolean isBillingControllerAvailable = SubscriptionController.isBillingControllerAvailable();

        // Only the first failing condition is reported. With subscriptions disabled, the billing
        // reason is not sent even if billing is also unavailable.
        if (reportError) {
            if (!subscriptionsEnabled) {
                SubscriptionController.reportSubscriptionFailure("subscription.enabled.false");
            } else if (!isBillingControllerAvailable) {
                SubscriptionController.reportSubscriptionFailure("subscription.billingApi.missing");
            }
        }

        return subscriptionsEnabled && isBillingControllerAvailable;

    }

    public static long getLastUpsellLaunchTimestamp() {
        return SettingsFactory.getMainSettings().readPreference("lastUpsellLaunchTimestamp", 0L);
    }

    public static long getLastUpsellOnAdCloseTime() {
        return SettingsFactory.getMainSettings().readPreference("lastUpsellOnAdCloseTime", 0L);
    }

    public static String getPrice() {
        return TuneIn.readPreference("upsell.price");
    }

    public static String getPriceAlt() {
        return TuneIn.readPreference("upsell.price.secondary");
    }

    public static String getPriceTertiary() {
        return TuneIn.readPreference("upsell.price.tertiary");
    }

    public static String getPriceYearly() {
        return TuneIn.readPreference("upsell.price.yearly");
    }

    public static String getSku() {
        return TuneIn.readPreference("key_sku", "");
    }

    public static String getSkuAlt() {
        return TuneIn.readPreference("key_sku_alt", "");
    }

    private static String getSkuSubscribed() {
        return TuneIn.readPreference("key_sku_subscribed", "");
    }

    public static String getSkuTertiary() {
        return TuneIn.readPreference("key_sku_tertiary", "");
    }

    public static String getSkuYearly() {
        return TuneIn.readPreference("key_sku_yearly", "");
    }

    public static ArrayList<String> getSkus() {
        // Builds the list in a fixed order: primary, alternate, tertiary, then the subscribed SKU
        // if it is not already present. Empty entries are left out, and so is the yearly SKU. Only
        // the subscribed SKU is checked against the list, so sku "a", alt "", tertiary "b" and
        // subscribed "a" give [a, b].
        ArrayList<String> skus = new ArrayList<>();
        if (!TextUtils.isEmpty(getSku())) {
            skus.add(getSku());
        }
        if (!TextUtils.isEmpty(getSkuAlt())) {
            skus.add(getSkuAlt());
        }
        if (!TextUtils.isEmpty(getSkuTertiary())) {
            skus.add(getSkuTertiary());
        }
        if (!TextUtils.isEmpty(getSkuSubscribed())) {
            String skuSubscribed = getSkuSubscribed();
            if (!skus.contains(skuSubscribed)) {
                skus.add(skuSubscribed);
            }
        }

        return skus;
    }

    public static String getSubscriptionLastRefresh() {
        return TuneIn.readPreference("value_subscription_last_refresh", null);
    }

    public static int getSubscriptionProviderMode() {
        // Maps the stored mode name to a number: "Mock" is 1, "Sandbox" is 2, and anything else,
        // including "Default", is 0. The comparison is case-sensitive.
        String providerMode = getSubscriptionProviderModeName();
        if ("Mock".equals(providerMode))
            return 1;
        if ("Sandbox".equals(providerMode))
            return 2;
        return 0;
    }

    private static String getSubscriptionProviderModeName() {
        String value = TuneIn.readPreference("subscription.providerMode");
        // When no mode is stored, the external property is read once, with "Default" as its
        // fallback, and saved. Later calls use the saved value and ignore changes to the property
        // until setSubscriptionProviderModeName writes both.
        if (value == null) {
            value = ExternalPropertiesUtil.getProperty("subscription.providerMode", "Default");
            TuneIn.writePreference("subscription.providerMode", value);
        }
        return value;
    }

    public static String getSubscriptionToken() {
        return TuneIn.readPreference("value_subscription_token", "");
    }

    public static String getUpsellLaunchTemplate() {
        return SettingsFactory.getMainSettings().readPreference("upsellLaunchTemplate", null);
    }

    public static String getUpsellTemplate() {
        // The built-in template name is the default only when nothing has been stored.
        return TuneIn.readPreference("value_subscription_upsell_template", "upsellvriskfree2");
    }

    public static String getUpsellTemplateDismissAd() {
        return TuneIn.readPreference("value_subscription_upsell_template_dismiss_ad", "upselldismissad");

    }

    public static String getUpsellTemplateWhyAds() {
        return TuneIn.readPreference("value_subscription_upsell_template_why_ads", "upsellwhyads");
    }

    public static String getUpsellUrl() {
        // The default is the base URL from Globals followed by "premium/mobile/", used only when
        // no URL is stored.
        return TuneIn.readPreference("value_subscription_upsell_url", Globals.getTuneInUrlFromPreferenceKey() + "premium/mobile/");
    }

    public static boolean hasToken() {
        return !TextUtils.isEmpty(getSubscriptionToken());
    }

    public static boolean isSubscribed() {
        if (DEBUG.booleanValue()) {
            Log.d(TAG, "isSubscribed - platform:" + isSubscribedPlatform() + " local:" + hasToken());
        }
        // Either the platform flag or a non-empty stored token counts as subscribed.
        return isSubscribedPlatform() || hasToken();
    }

    public static boolean isSubscribedPlatform() {
        return TuneIn.readPreference("value_is_subscribed_platform", false);
    }

    public static boolean isSubscriptionsEnabled() {
        // Subscriptions count as enabled until they are explicitly disabled.
        return TuneIn.readPreference("subscriptions_enabled", true);
    }

    public static boolean isUpsellLimitBypassEnabled() {
        return SettingsFactory.getMainSettings().readPreference("upsell.limit.bypass", false);

    }

    public static void setIsSubscribedPlatform(boolean isSubscribed) {
        if (DEBUG.booleanValue()) {
            Log.d(TAG, "setSubscribedFromPlatform");
        }
        // The old value is read before the write, so the lifecycle event fires only on a real
        // change. Writing true over true fires nothing.
        boolean isSubscribedOld = isSubscribedPlatform();
        TuneIn.writePreference("value_is_subscribed_platform", isSubscribed);
        if (isSubscribedOld != isSubscribed) {
            UserLifecycleEvents.INSTANCE.onSubscriptionStatusChanged(TuneIn.get());
        }
    }

    public static void setLastUpsellLaunchTimestamp(long upsellLaunchTimestamp) {
        SettingsFactory.getMainSettings().writePreference("lastUpsellLaunchTimestamp", upsellLaunchTimestamp);
    }

    public static void setLastUpsellOnAdCloseTime(long lastUpsellOnAdCloseTime) {
        SettingsFactory.getMainSettings().writePreference("lastUpsellOnAdCloseTime", lastUpsellOnAdCloseTime);
    }

    private static void setPrice(String price) {
        TuneIn.writePreference("upsell.price", price);
    }

    public static void setPrice(String skuItem, String priceItem) {
        // Gives the price to the slot whose SKU equals skuItem, checking primary, alternate,
        // tertiary and yearly in that order. A SKU matching no slot is ignored, and if two slots
        // share a SKU only the first gets the price. skuItem must not be null.
        if (skuItem.equals(getSku())) {
            setPrice(priceItem);
        } else {
            if (skuItem.equals(getSkuAlt())) {
                setPriceAlt(priceItem);
                return;
            } else if (skuItem.equals(getSkuTertiary())) {
                setPriceTertiary(priceItem);
                return;
            } else if (skuItem.equals(getSkuYearly())) {
                setPriceYearly(priceItem);
                return;
            }
        }
    }

    private static void setPriceAlt(String price) {
        TuneIn.writePreference("upsell.price.secondary", price);
    }

    private static void setPriceTertiary(String price) {
        TuneIn.writePreference("upsell.price.tertiary", price);
    }

    private static void setPriceYearly(String price) {
        TuneIn.writePreference("upsell.price.yearly", price);
    }

    public static void setShouldForceGetPurchases(boolean enabled) {
        TuneIn.writePreference("subscription.forceGetPurchases", enabled);
    }

    public static void setShowRegwallPostSubscription(boolean postRegBackground) {
        SettingsFactory.getMainSettings().writePreference("regwall.post.show", postRegBackground);
    }

    public static void setShowUpsellOnAdClose(boolean showUpsellOnAdClose) {
        SettingsFactory.getMainSettings().writePreference("showUpsellOnAdClose", showUpsellOnAdClose);
    }

    public static void setShowUpsellOnLaunch(boolean showUpsellOnLaunch) {
        SettingsFactory.getMainSettings().writePreference("showUpsellOnLaunch", showUpsellOnLaunch);
    }

    private static void setSku(String sku) {
        TuneIn.writePreference("key_sku", sku);
        // Clearing a SKU also blanks its stored price, so the slot keeps no price from an earlier
        // SKU.
        if (TextUtils.isEmpty(sku)) setPrice("");
    }

    private static void setSkuAlt(String sku) {
        TuneIn.writePreference("key_sku_alt", sku);
        if (TextUtils.isEmpty(sku)) setPriceAlt("");
    }

    public static void setSkuSubscribed(String skuSubscribed) {
        TuneIn.writePreference("key_sku_subscribed", skuSubscribed);
    }

    private static void setSkuTertiary(String sku) {
        TuneIn.writePreference("key_sku_tertiary", sku);
        if (TextUtils.isEmpty(sku)) setPriceTertiary("");
    }

    private static void setSkuYearly(String sku) {
        TuneIn.writePreference("key_sku_yearly", sku);
        if (TextUtils.isEmpty(sku)) setPriceYearly("");
    }

    public static void setSkus(Context context, String sku, String skuAlt, String skuTertiary, String skuYearly) {
        // Every slot is written on each call, so passing null or "" for one clears it and its
        // price. Prices are then fetched asynchronously for the non-empty SKUs only. The
        // controller is destroyed in both callbacks, so it is released once the result arrives.
        ArrayList<String> fetchedSkus = new ArrayList<>();
        if (!TextUtils.isEmpty(sku)) {
            setSku(sku);
            fetchedSkus.add(sku);
        } else setSku(""); // clear price

        if (!TextUtils.isEmpty(skuAlt)) {
            setSkuAlt(skuAlt);
            fetchedSkus.add(skuAlt);
        } else setSkuAlt(""); // clear price

        if (!TextUtils.isEmpty(skuTertiary)) {
            setSkuTertiary(skuTertiary);
            fetchedSkus.add(skuTertiary);
        } else setSkuTertiary(""); // clear price

        if (!TextUtils.isEmpty(skuYearly)) {
            setSkuYearly(skuYearly);
            fetchedSkus.add(skuYearly);
        } else setSkuYearly(""); // clear price

        final SubscriptionController subscriptionController = new SubscriptionController(context);
        subscriptionController.fetchLatestPrices(fetchedSkus, new ISubscriptionPriceListener() {
            @Override
            public void onPricesLoadFailure() {
                SubscriptionController.reportSubscriptionFailure("subscription.purchasePrices.missing");
                subscriptionController.destroy();
            }

            @Override
            public void onPricesLoaded(List<ISubscriptionPriceListener.SkuPrice> skuPriceList) {
                // Each returned price is filed by its SKU through setPrice. If a later setSkus
                // call changes a slot before this runs, that SKU no longer matches and its price
                // is dropped.
                for (ISubscriptionPriceListener.SkuPrice skuPrice : skuPriceList) {
                    if (SubscriptionSettings.DEBUG.booleanValue()) {
                        Log.d(SubscriptionSettings.TAG, skuPrice.sku + ":" + skuPrice.price);
                    }
                    SubscriptionSettings.setPrice(skuPrice.sku, skuPrice.price);
                }

                subscriptionController.destroy();
            }
        });
    }

    public static void setSubscriptionLastRefresh(String time) {
        TuneIn.writePreference("value_subscription_last_refresh", time);
    }

    public static void setSubscriptionProviderModeName(String providerMode) {
        TuneIn.writePreference("subscription.providerMode", providerMode);
        // Writes both stores, so getSubscriptionProviderModeName and the external property agree
        // afterwards.
        ExternalPropertiesUtil.setProperty("subscription.providerMode", providerMode);
    }

    public static void setSubscriptionToken(String token) {
        // The old token is read first, so the status event fires only when the stored text
        // changes, such as going from "" to a new token.
        String tokenOld = getSubscriptionToken();
        TuneIn.writePreference("value_subscription_token", token);
        if (!tokenOld.equals(token)) {
            UserLifecycleEvents.INSTANCE.onSubscriptionStatusChanged(TuneIn.get());
        }
    }

    public static void setSubscriptionsEnabled(boolean isEnabled) {
        if (DEBUG.booleanValue()) {
            Log.d(TAG, "setSubscriptionsEnabled");
        }
        TuneIn.writePreference("subscriptions_enabled", isEnabled);
    }

    public static void setUpsellLaunchTemplate(String template) {
        SettingsFactory.getMainSettings().writePreference("upsellLaunchTemplate", template);
    }

    public static void setUpsellLimitBypassEnabled(boolean enabled) {
        SettingsFactory.getMainSettings().writePreference("upsell.limit.bypass", enabled);
    }

    public static void setUpsellTemplate(String template) {
        TuneIn.writePreference("value_subscription_upsell_template", template);
    }

    public static void setUpsellUrl(String url) {
        TuneIn.writePreference("value_subscription_upsell_url", url);
    }

    public static boolean shouldForceGetPurchases() {
        return TuneIn.readPreference("subscription.forceGetPurchases", false);
    }

    public static boolean showRegwallPostSubscription() {
        // The defaults differ: the regwall-after-subscription flag defaults to true, while the
        // upsell-on-launch and upsell-on-ad-close flags default to false.
        return SettingsFactory.getMainSettings().readPreference("regwall.post.show", true);
    }

    public static boolean showUpsellOnAdClose() {
        return SettingsFactory.getMainSettings().readPreference("showUpsellOnAdClose", false);
    }

    public static boolean showUpsellOnLaunch() {
        return SettingsFactory.getMainSettings().readPreference("showUpsellOnLaunch", false);
    }
}
