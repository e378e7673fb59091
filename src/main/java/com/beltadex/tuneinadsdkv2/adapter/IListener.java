/*
 * Callback contract through which ad providers report load, click, dismiss, failure and cancel
 * events.
 */
package com.beltadex.tuneinadsdkv2.adapter;

public interface IListener {
    void onAdCanceled(String message);
    void onAdClicked(String provider, Object ad);
    void onAdDismissed(String provider, Object ad);
    void onAdFailed(String provider, String message);
    void onAdLoaded(String provider, Object ad);
}
