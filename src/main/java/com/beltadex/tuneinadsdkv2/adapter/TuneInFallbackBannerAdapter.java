package com.beltadex.tuneinadsdkv2.adapter;

import android.app.Activity;
import android.content.Context;

import com.beltadex.tuneinadsdkv2.AdParamProvider;
import com.beltadex.tuneinadsdkv2.model.IAdInfo;

/**
 * Ad network adapter for the app's own banner, shown when no network fills.
 */
public class TuneInFallbackBannerAdapter extends AdNetworkAdapter {

    public TuneInFallbackBannerAdapter(Context context, AdParamProvider adParamProvider) {
        super(context, adParamProvider);
    }

    @Override
    public void requestAd(Activity activity, IAdInfo adInfo, IListener listener, String uuid) {
        throw new UnsupportedOperationException("not written yet");
    }
}
