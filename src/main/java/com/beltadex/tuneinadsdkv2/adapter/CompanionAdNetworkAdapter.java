package com.beltadex.tuneinadsdkv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.beltadex.tuneinadsdkv2.AdParamProvider;
import com.beltadex.tuneinadsdkv2.model.CompanionAdInfo;
import com.beltadex.tuneinadsdkv2.model.IAdInfo;

/**
 * Ad network adapter for the display companions of audio ads (Obleno display, Obleno instream and
 * Abacast): shows the companion's display page while its audio ad plays.
 */
public class CompanionAdNetworkAdapter extends AdNetworkAdapter {

    private final Handler mHandler = new Handler();
    private WebView mWebView;

    public CompanionAdNetworkAdapter(Context context, AdParamProvider adParamProvider) {
        super(context, adParamProvider);
    }

    @Override
    public void requestAd(Activity activity, IAdInfo adInfo, IListener listener, final String uuid) {
        destroyAd();
        mListener = listener;

        final String displayUrl = adInfo instanceof CompanionAdInfo ? ((CompanionAdInfo) adInfo).getDisplayUrl() : null;
        final WebView webView = TextUtils.isEmpty(displayUrl) ? null : new WebView(activity != null ? activity : mContext);
        if (webView != null) {
            webView.loadUrl(displayUrl);
        }
        mWebView = webView;

        // Answered on the next turn, after the provider has started its timeout.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null || mWebView != webView) {
                    return;
                }
                if (webView == null) {
                    mListener.onAdFailed(uuid, "[companion] no display url");
                } else {
                    mListener.onAdLoaded(uuid, webView);
                }
            }
        });
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
