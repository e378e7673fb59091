package utility;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tunein.base.network.util.VolleyImageLoader;
import tunein.library.R;

/**
 * A list row that shows the logo of its guide item in its R.id.list_item_logo image view.
 */
public class LogoLinearLayout extends LinearLayout {
    private String mGuideId;
    private String mLogoUrl;
    private View mPaddingView;

    public LogoLinearLayout(Context context) {
        super(context);
    }

    public LogoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configure(String guideId, String logoUrl) {
        mGuideId = guideId;
        mLogoUrl = logoUrl;
    }

    public String getGuideId() {
        return mGuideId;
    }

    /**
     * The view that stands in the logo's place; it stays hidden while the row has no logo.
     */
    public void setPaddingView(View paddingView) {
        mPaddingView = paddingView;
    }

    public void updateLogo() {
        View view = findViewById(R.id.list_item_logo);
        if (!(view instanceof ImageView)) {
            return;
        }
        ImageView logo = (ImageView) view;
        if (TextUtils.isEmpty(mLogoUrl)) {
            logo.setVisibility(View.GONE);
            if (mPaddingView != null) {
                mPaddingView.setVisibility(View.GONE);
            }
            return;
        }
        logo.setVisibility(View.VISIBLE);
        if (mPaddingView != null) {
            mPaddingView.setVisibility(View.VISIBLE);
        }
        VolleyImageLoader.getInstance().loadImageWithVolley(logo, mLogoUrl, R.drawable.station_logo);
    }
}
