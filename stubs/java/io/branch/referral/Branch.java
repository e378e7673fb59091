/**
 * Stand-in for the Branch deep-linking SDK: a session opens at once; its referral is the link the
 * app was opened with, if any (else no Branch link was clicked); no network.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static Branch sInstance;

    public static synchronized Branch getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Branch();
        }
        return sInstance;
    }

    public void setRetryCount(int retryCount) {
    }

    /** Answers the listener at once with referring params naming the opening link, if there is one. */
    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject referringParams = new JSONObject();
        try {
            referringParams.put("+clicked_branch_link", data != null);
            if (data != null) {
                referringParams.put("~referring_link", data.toString());
            }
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
