/** Stand-in for the MoPub SDK's banner view: loadAd() loads a blank ad for any ad unit id (none: MISSING_AD_UNIT_ID; one starting with "nofill": NO_FILL); performClick() reports a click. */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

/**
 * Answers loadAd on the main thread from the ad unit id alone and shows no ad, whereas the MoPub
 * SDK requests an ad over the network.
 */
public class MoPubView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private BannerAdListener mListener;
    private boolean mDestroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /**
     * Ignored in this stub, unlike MoPub, where it switches banner auto-refresh.
     */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mAdUnitId)) {
                    mListener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                if (mAdUnitId.startsWith("nofill")) {
                    mListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                    return;
                }
                mListener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (!mDestroyed && mListener != null) {
            mListener.onBannerClicked(this);
        }
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
