package tunein.base.network.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import tunein.base.R;

/**
 * An ImageView that shows the image at a URL, loaded through VolleyImageLoader, with a default
 * image while it loads.
 */
public class VolleyImageLoaderImageView extends ImageView {
    private int mDefaultImageResId;

    public VolleyImageLoaderImageView(Context context) {
        super(context);
    }

    public VolleyImageLoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolleyImageLoaderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int defaultImageResId) {
        mDefaultImageResId = defaultImageResId;
    }

    /**
     * With no loader only the default image is shown.
     */
    public void setImageUrl(String url, VolleyImageLoader imageLoader) {
        if (imageLoader == null) {
            if (mDefaultImageResId != 0) {
                setImageResource(mDefaultImageResId);
            }
            return;
        }
        imageLoader.loadImageWithVolley(this, url, mDefaultImageResId);
    }

    /**
     * Stops a pending load and forgets its URL.
     */
    public void clearImageUrl() {
        ImageLoader.ImageContainer imageContainer = (ImageLoader.ImageContainer) getTag(R.id.imageContainer);
        if (imageContainer != null) {
            imageContainer.cancelRequest();
        }
        setTag(R.id.imageContainer, null);
        setTag(R.id.download_id, null);
    }
}
