/**
 * Stand-in for the Branch deep-linking SDK: a session opens at once with no referral (no Branch
 * link was clicked); no network.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static Branch sInstance;

    private int mRetryCount;

    public static synchronized Branch getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Branch();
        }
        return sInstance;
    }

    public void setRetryCount(int retryCount) {
        mRetryCount = retryCount;
    }

    /** Answers the listener at once with referring params saying that no Branch link was clicked. */
    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject referringParams = new JSONObject();
        try {
            referringParams.put("+clicked_branch_link", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (callback != null) {
            callback.onInitFinished(referringParams, null);
        }
        return true;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
