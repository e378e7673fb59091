package com.beltadex.tuneinadsdkv2.adapter;

import android.app.Activity;
import android.content.Context;

import com.beltadex.tuneinadsdkv2.AdParamProvider;
import com.beltadex.tuneinadsdkv2.model.IAdInfo;

/**
 * Loads ads from one ad network for AdProvider and tells its listener how each request ends.
 */
public abstract class AdNetworkAdapter {

    protected Context mContext;
    protected AdParamProvider mAdParamProvider;
    protected IListener mListener;

    public AdNetworkAdapter(Context context, AdParamProvider adParamProvider) {
        mContext = context;
        mAdParamProvider = adParamProvider;
    }

    public void setAdParamProvider(AdParamProvider adParamProvider) {
        mAdParamProvider = adParamProvider;
    }

    /**
     * Starts loading the ad; the outcome goes to the listener with the given uuid.
     */
    public abstract void requestAd(Activity activity, IAdInfo adInfo, IListener listener, String uuid);

    /**
     * Hands an ad that is already loaded back to a listener.
     */
    public void connectAd(IListener listener) {
        mListener = listener;
    }

    public void disconnectAd() {
        mListener = null;
    }

    public void destroyAd() {
        mListener = null;
    }

    /**
     * Told when the provider gives up on the current request.
     */
    public void onAdFailed() {
    }

    public boolean isCompatibleWith(IAdInfo adInfo) {
        return true;
    }
}
