/*
 * Requests Obleno audio ads through a lazily built Phantom. The ad info supplies the server, zone
 * and timeout, and the AdParamProvider supplies device tags and the player id. A request counter
 * makes sure only the answer to the latest request reaches the listener. A response with a media
 * file becomes an OblenoAudioInfo and becomes the ad being tracked. A receiver, registered once on
 * the adapter's context, maps the player's start, progress and stop broadcasts to Phantom tracking
 * events for that response.
 */
package com.beltadex.tuneinadsdkv2.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.beltadex.tuneinadsdkv2.AdParamProvider;
import com.beltadex.tuneinadsdkv2.model.IAdInfo;
import com.beltadex.tuneinadsdkv2.model.OblenoAudioInfo;
import com.beltadex.tuneinadsdkv2.util.LogHelper;
import com.obleno.phantom.AdRequestObjectInterface;
import com.obleno.phantom.AdResponse;
import com.obleno.phantom.Phantom;
import com.obleno.phantom.handlers.AdRequestHandlerInterface;
import com.obleno.utils.PhantomError;

/**
 * Ad network adapter for Obleno audio ads, through Phantom. While the player plays the loaded ad
 * (the oblenoAudio* broadcasts of the audio service), its impression, start, quartile and complete
 * pixels are fired.
 */
public class OblenoAudioAdNetworkAdapter extends AdNetworkAdapter {

    private static final String LOG_TAG = "tuneinadsdkv2";

    private Phantom mPhantom;
    /**
     * Counts requests. Each requestAd and each destroyAd raises it, and a callback whose captured
     * number no longer matches is ignored.
     */
    private int mRequestCount;
    /**
     * The response whose pixels the broadcasts fire. Each loaded ad replaces it, and a stop
     * broadcast clears it.
     */
    private AdResponse mPlayingAdResponse;
    /**
     * Set after the first registration, so later ads reuse the same receiver instead of
     * registering again.
     */
    private boolean mReceiverRegistered;

    private final BroadcastReceiver mAudioAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAudioAdEvent(intent);
        }
    };

    public OblenoAudioAdNetworkAdapter(Context context, AdParamProvider adParamProvider) {
        super(context, adParamProvider);
    }

    @Override
    public void requestAd(Activity activity, IAdInfo adInfo, IListener listener, final String uuid) {
        destroyAd();
        mListener = listener;
        // destroyAd above has already raised the counter, so starting from 0 the first request is
        // number 2. Any later request or destroyAd makes that number stale.
        final int requestNumber = ++mRequestCount;

        AdRequestObjectInterface request = new AdRequestObjectInterface();
        request.server = adInfo.getHost();
        request.zoneId = adInfo.getZoneId();
        if (adInfo.getTimeout() != null) {
            // The config gives seconds and Phantom takes milliseconds, so 5 becomes 5000. A null
            // timeout leaves the request's own value.
            request.timeout = adInfo.getTimeout() * 1000;
        }
        // The same tags and player id are stored in the OblenoAudioInfo, so the loaded ad carries
        // the targeting it was requested with.
        final String tags = mAdParamProvider != null ? "device=" + mAdParamProvider.getDevice() : "";
        final String playerId = mAdParamProvider != null ? mAdParamProvider.getPartnerId() : null;
        request.tagsArray = tags;

        // Built once from the adapter's context, not the activity, and reused for requests and
        // tracking.
        if (mPhantom == null) {
            mPhantom = new Phantom(mContext);
        }
        try {
            mPhantom.requestAd(request, new AdRequestHandlerInterface() {
                @Override
                public void onResponseReady(AdResponse response) {
                    if (requestNumber != mRequestCount || mListener == null) {
                        return;
                    }
                    // A response without a media file or source counts as a failure, not as a
                    // loaded ad.
                    if (response.mediaFile == null || response.mediaFile.source == null) {
                        mListener.onAdFailed(uuid, "[obleno_audio] no media file");
                        return;
                    }
                    // Tracking switches to this response even if the previous ad never sent a stop
                    // broadcast. The media source is trimmed before use.
                    startTracking(response);
                    mListener.onAdLoaded(uuid, new OblenoAudioInfo(uuid, response.mediaFile.source.trim(), response.duration, response.context, tags, playerId));
                }

                @Override
                public void onResponseError(PhantomError error) {
                    if (requestNumber == mRequestCount && mListener != null) {
                        mListener.onAdFailed(uuid, "[obleno_audio] " + error);
                    }
                }
            }, mContext);
        } catch (Exception e) {
            LogHelper.e(LOG_TAG, "[OblenoAudioAdNetworkAdapter] request failed", e);
            // A synchronous throw is reported through the listener argument, which is the same
            // object as the mListener just set.
            listener.onAdFailed(uuid, "[obleno_audio] " + e);
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        // A request still running is dropped; the pixels of an ad already loaded still fire.
        mRequestCount++;
    }

    private void startTracking(AdResponse response) {
        mPlayingAdResponse = response;
        if (mReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("oblenoAudioStarted");
        filter.addAction("oblenoAudioPlaying");
        filter.addAction("oblenoAudioStopped");
        // From TIRAMISU on, a receiver for broadcasts the system does not send must say whether it
        // is exported. NOT_EXPORTED accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mAudioAdReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mAudioAdReceiver, filter);
        }
        mReceiverRegistered = true;
    }

    /**
     * The player's progress (ms) against the ad's duration (s) gives the quartiles; the tracker
     * fires each event once.
     */
    private void onAudioAdEvent(Intent intent) {
        // Copied to a local so the stop branch can clear the field while this call keeps its
        // response.
        AdResponse response = mPlayingAdResponse;
        if (response == null) {
            return;
        }

        String action = intent.getAction();
        if ("oblenoAudioStarted".equals(action)) {
            mPhantom.trackEvent(response, "AdImpression");
            mPhantom.trackEvent(response, "AdVideoStart");
        } else if ("oblenoAudioPlaying".equals(action)) {
            long durationMs = response.duration * 1000L;
            long progressMs = intent.getIntExtra("oblenoAudioProgress", 0);
            // Without this check, a zero duration would fire every quartile at progress 0, since 0
            // * 4 >= 0.
            if (durationMs <= 0) {
                return;
            }
            // Multiplying instead of dividing avoids rounding. For a 30 s ad (30000 ms), progress
            // 7500 fires the first quartile, 15000 the midpoint and 22500 the third. Each test
            // stands alone, so a jump past 75% fires all three at once.
            if (progressMs * 4 >= durationMs) {
                mPhantom.trackEvent(response, "AdVideoFirstQuartile");
            }
            if (progressMs * 2 >= durationMs) {
                mPhantom.trackEvent(response, "AdVideoMidpoint");
            }
            if (progressMs * 4 >= durationMs * 3) {
                mPhantom.trackEvent(response, "AdVideoThirdQuartile");
            }
        } else if ("oblenoAudioStopped".equals(action)) {
            // Clearing the response after the complete pixel means later broadcasts do nothing
            // until the next ad loads.
            mPhantom.trackEvent(response, "AdVideoComplete");
            mPlayingAdResponse = null;
        }
    }
}
