package com.beltadex.tuneinadsdkv2.adapter;

import android.app.Activity;
import android.content.Context;

import com.beltadex.tuneinadsdkv2.AdParamProvider;
import com.beltadex.tuneinadsdkv2.model.IAdInfo;

/**
 * Ad network adapter for Obleno audio ads, through Phantom.
 */
public class OblenoAudioAdNetworkAdapter extends AdNetworkAdapter {

    public OblenoAudioAdNetworkAdapter(Context context, AdParamProvider adParamProvider) {
        super(context, adParamProvider);
    }

    @Override
    public void requestAd(Activity activity, IAdInfo adInfo, IListener listener, String uuid) {
        throw new UnsupportedOperationException("not written yet");
    }
}
