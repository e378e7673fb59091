/*
 * Handles the install referrer broadcast and stores the referrer string in preferences. When
 * ReferrerTracker finds a guide ID in the referrer, it also stores that ID and turns on deferred
 * playback. Broadcasts with another action or an empty referrer are ignored.
 */
package tunein.intents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import tunein.analytics.ReferrerTracker;
import tunein.library.common.PlaySettings;
import tunein.library.common.TuneIn;

public class CampaignInstallTrackingReceiver extends BroadcastReceiver {

    private static final String TAG = CampaignInstallTrackingReceiver.class.getSimpleName();

    public static final String KEY_CAMPAIGN_INSTALL_REFERRER = "campaign_install_referrer_key";
    
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "Activated");
        
        final String referrer = intent.getStringExtra("referrer");
        
        // The referrer is read before the action is checked, but nothing is stored unless the
        // action matches and the value is non-empty.
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) || TextUtils.isEmpty(referrer)) {
            return;
        }

        String campaignReferrer = referrer;
        
        // Only one leading "&" is removed, so "&a=b" is stored as "a=b".
        if (referrer.startsWith("&")) {
            campaignReferrer = referrer.substring(1);
        }
        
        Log.i(TAG, "Received campaign referrer as: " + campaignReferrer);
        
        TuneIn.writePreference(KEY_CAMPAIGN_INSTALL_REFERRER, campaignReferrer);

        // A referrer naming the item that led to the install plays it when home first opens.
        String sourceGuideId = ReferrerTracker.parseSourceGuideId(campaignReferrer);
        if (!TextUtils.isEmpty(sourceGuideId)) {
            TuneIn.writePreference("install_guide_id", sourceGuideId);
            PlaySettings.setShouldTryToPlayDeferredItem(true);
        }
    }
    
}
