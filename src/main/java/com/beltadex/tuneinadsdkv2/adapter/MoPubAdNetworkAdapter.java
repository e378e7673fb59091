package com.beltadex.tuneinadsdkv2.adapter;

import android.app.Activity;
import android.content.Context;

import com.beltadex.tuneinadsdkv2.AdParamProvider;
import com.beltadex.tuneinadsdkv2.model.IAdInfo;

/**
 * Ad network adapter for MoPub banners and medium rectangles.
 */
public class MoPubAdNetworkAdapter extends AdNetworkAdapter {

    public MoPubAdNetworkAdapter(Context context, AdParamProvider adParamProvider) {
        super(context, adParamProvider);
    }

    @Override
    public void requestAd(Activity activity, IAdInfo adInfo, IListener listener, String uuid) {
        throw new UnsupportedOperationException("not written yet");
    }
}
