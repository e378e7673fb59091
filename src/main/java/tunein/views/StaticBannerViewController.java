/*
 * Shows one inflated layout inside a given container as a full-width banner 50 dp tall, or empties
 * and hides the container.
 */
package tunein.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class StaticBannerViewController {
    private Context mContext;
    private ViewGroup mStaticBannerContainer;

    public StaticBannerViewController(final Context context, final ViewGroup staticBannerContainer) {
        mContext = context;
        mStaticBannerContainer = staticBannerContainer;
    }

    private int getDimensionPixels(final Context context, final int dimensionDp) {
        if (dimensionDp <= 0) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Converts dp to pixels, rounding half up: 50 dp at density 1.33 is 66.5 + 0.5, giving
            // 67 px.
            return (int) (dimensionDp * context.getResources().getDisplayMetrics().density + 0.5);
        }
    }

    private void showStaticBanner(final int layoutId) {
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDimensionPixels(mContext, 50));

        // Inflating with no parent ignores the layout's own root size attributes; the params above
        // set width and height instead.
        final View layout = LayoutInflater.from(mContext).inflate(layoutId, null);
        // Removing old children first keeps at most one banner in the container.
        mStaticBannerContainer.removeAllViews();
        if (layoutParams != null) {
            mStaticBannerContainer.addView(layout, layoutParams);
        } else {
            mStaticBannerContainer.addView(layout);
        }
        mStaticBannerContainer.setVisibility(View.VISIBLE);
    }

    public void hideStaticBanner() {
        mStaticBannerContainer.removeAllViews();
        mStaticBannerContainer.setVisibility(View.GONE);
    }

    public void showOrHideStaticBanner(final boolean shouldShow, final int layoutId) {
        // A layoutId of 0 is treated as no banner, so the container is hidden instead of inflating
        // anything.
        if (!shouldShow || layoutId == 0) {
            hideStaticBanner();
            return;
        }
        showStaticBanner(layoutId);
    }
}
