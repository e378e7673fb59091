/*
 * Starts the upsell web page activity from several entry points, each passing the source screen, a
 * finish-on-exit flag and an optional template as intent extras to UpsellWebViewActivity. Every
 * launch path first asks SubscriptionSettings whether subscribing is possible and calls
 * showUpsellAlternate when it is not. The string-and-flag overloads build a Bundle and pass it to
 * launchUpsell(Bundle), which starts the activity from the stored context. The dismiss-ad, why-ads
 * and for-result paths instead start it from the Activity passed in. getTemplateName is a
 * standalone static parser for the template entry in a semicolon-separated info string.
 */
package tunein.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import tunein.activities.UpsellWebViewActivity;
import tunein.settings.SubscriptionSettings;

public class UpsellController {

    private static final String TAG = "TUNEIN_SUBSCRIPTIONS: " + UpsellController.class.getSimpleName();

    /**
     * May be null; launchUpsell(Bundle) then starts nothing, because it checks for null before
     * building the intent.
     */
    private final Context mContext;

    public UpsellController(Context context) {
        mContext = context;
    }

    /**
     * return template name from received 'info' string. Lines are separated by ';'.
     * Search for line in format:
     * upsellScreen.template:regularhub
     * and copy substring after colon sign
     */
    public static String getTemplateName(String info, String template) {
        // Example: "a:b;upsellScreen.template:regularhub" has its first colon at index 1, so the
        // lines are scanned and "regularhub" is returned. "regularhub" has no colon and is
        // returned whole, as is any string that starts with a colon.
        if (!TextUtils.isEmpty(info)) {
            int index = info.indexOf(':');
            if (index <= 0) {
                // info is just template name.
                return info;
            }
            String[] lines = info.split(";");
            for (String line : lines) {
                // split drops trailing empty strings, so "upsellScreen.template:" gives one
                // element and "upsellScreen.template:a:b" gives three; both fail the length check,
                // and if no line matches, the default template is returned.
                String[] keyValuePair = line.split(":");
                if ("upsellScreen.template".equals(keyValuePair[0])) {
                    if (keyValuePair.length == 2) {
                        String templateName = keyValuePair[1];
                        if (!TextUtils.isEmpty(templateName)) {
                            return templateName;
                        }
                        return template;
                    }
                }
            }
        }
        return template;
    }

    public void launchUpsell(Bundle args) {
        if (SubscriptionSettings.DEBUG) Log.d(TAG, "launchUpsell");
        // canSubscribe gets true here and in launchUpsellForResult, but no argument in the
        // dismiss-ad and why-ads paths.
        if (!SubscriptionSettings.canSubscribe(true)) {
            // alternate upsell
            showUpsellAlternate();
        } else if (mContext != null) {
            Intent upsellIntent = new Intent(mContext, UpsellWebViewActivity.class);
            if (null != args) {
                upsellIntent.putExtras(args);
            }
            // mContext need not be an Activity, and Android requires a new task to start an
            // activity from a non-Activity context.
            upsellIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(upsellIntent);
        }
    }

    public void launchUpsell(@NonNull String fromScreen, boolean finishOnExit) {
        Bundle bundle = new Bundle();
        bundle.putString("key_upsell_from_screen", fromScreen);
        bundle.putBoolean("extra_key_finish_on_exit", finishOnExit);
        launchUpsell(bundle);
    }


    public void launchUpsell(@NonNull String fromScreen, boolean finishOnExit, String info) {
        Bundle bundle = new Bundle();
        bundle.putString("key_upsell_from_screen", fromScreen);
        bundle.putBoolean("extra_key_finish_on_exit", finishOnExit);
        // An empty info is left out, so the activity gets no template extra at all rather than an
        // empty one.
        if (!TextUtils.isEmpty(info)) {
            bundle.putString("extra_key_upsell_template", info);
        }
        launchUpsell(bundle);
    }

    /** Opens the upsell page from the settings screen. */
    public void startUpsell() {
        launchUpsell("settings", false);
    }

    public void launchUpsellDismissAd(Activity activity) {
        if (!SubscriptionSettings.canSubscribe()) {
            // alternate upsell
            showUpsellAlternate();
            return;
        }

        Intent intent = new Intent(activity, UpsellWebViewActivity.class);
        intent.putExtra("extra_key_upsell_template", SubscriptionSettings.getUpsellTemplateDismissAd());
        intent.putExtra("extra_key_finish_on_exit", true);
        intent.putExtra("extra_key_auto_dismiss_time", 15000);
        intent.putExtra("key_upsell_from_screen", "dismissad");
        activity.startActivity(intent);
    }

    public void launchUpsellForResult(Activity activity, @NonNull String fromScreen, String info) {
        if (!SubscriptionSettings.canSubscribe(true)) {
            // alternate upsell
            showUpsellAlternate();
        } else {
            Intent intent = new Intent(activity, UpsellWebViewActivity.class);
            intent.putExtra("extra_key_finish_on_exit", true);
            intent.putExtra("key_upsell_from_screen", fromScreen);
            if (!TextUtils.isEmpty(info)) {
                intent.putExtra("extra_key_upsell_template", info);
            } else {
                // A missing template is only reported; the upsell still opens, without the
                // template extra.
                SubscriptionController.reportSubscriptionFailure("upsellScreen.template.missing ");
            }
            // Request code 21 lets the calling activity recognise this launch in onActivityResult.
            activity.startActivityForResult(intent, 21);
        }
    }

    public void launchUpsellWhyAds(Activity activity) {
        if (!SubscriptionSettings.canSubscribe()) {
            // alternate upsell
            showUpsellAlternate();
        } else {
            Intent intent = new Intent(activity, UpsellWebViewActivity.class);
            intent.putExtra("extra_key_upsell_template", SubscriptionSettings.getUpsellTemplateWhyAds());
            intent.putExtra("extra_key_finish_on_exit", true);
            intent.putExtra("key_upsell_from_screen", "whyads");
            activity.startActivity(intent);
        }
    }

    // Alternate upsell does nothing.
    private void showUpsellAlternate() {
    }
}
