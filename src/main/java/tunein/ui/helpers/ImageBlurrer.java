/*
 * Fetches an image by URL at a small size, blurs it with the RenderScript blur intrinsic and hands
 * the result to a callback, caching blurred bitmaps by URL. blur goes through blurInBackground,
 * which either returns a cached copy at once or loads the image through the shared Volley loader
 * and blurs it in the load callback. The loader and cache are static and shared by all instances,
 * and LOCK guards their setup, the cache writes and each blur. Two callback classes put the result
 * into an ImageView or into a collapsing toolbar's scrim.
 */
package tunein.ui.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.lang.ref.WeakReference;

import tunein.base.network.util.BitmapLruCache;
import tunein.base.network.util.VolleyImageLoader;
import tunein.log.LogHelper;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class ImageBlurrer {
    private static final Object LOCK = new Object();
    private static VolleyImageLoader sImageLoader;
    private static BitmapLruCache sCache;

    /**
     * A weak reference does not keep the context alive; once it is cleared, or if the constructor
     * got null, blurInBackground and blurImage do nothing.
     */
    private WeakReference<Context> mContextRef = new WeakReference<Context>(null);

    public ImageBlurrer(Context context) {

        if (context == null) {
            return;
        }

        mContextRef = new WeakReference<>(context);

        // Only the first instance built with a context fetches the singletons; later instances
        // reuse them.
        synchronized (LOCK) {
            if (sImageLoader == null) {
                sImageLoader = VolleyImageLoader.getInstance();
                sCache = BitmapLruCache.getInstance();
            }
        }
    }

    private Bitmap blurImage(final Bitmap bitmap, String cacheKey, float radius) {
        LogHelper.d("ImageBlurrer", "Blurring image %s", cacheKey);
        // Holding LOCK for the whole blur means only one blur runs at a time across all instances.
        synchronized (LOCK) {
            final Context context = mContextRef.get();
            Bitmap result;
            // A missing context, a null bitmap or an empty key each give null, which callers treat
            // as no result.
            if (context != null && bitmap != null && !TextUtils.isEmpty(cacheKey)) {
                RenderScript rs;
                try {
                    rs = RenderScript.create(context);
                } catch (Throwable t) {
                    Log.e("ImageBlurrer", "RenderScript explosion", t);
                    return null;
                }
                final Bitmap blurredImage;
                try {
                    final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                    final Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
                    final Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());
                    theIntrinsic.setRadius(radius);
                    theIntrinsic.setInput(tmpIn);
                    theIntrinsic.forEach(tmpOut);
                    // The output bitmap takes the source's size and config so the output
                    // allocation, typed like the input, can be copied into it.
                    blurredImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    tmpOut.copyTo(blurredImage);
                    rs.finish();
                } catch (Throwable t) {
                    // Destroys the RenderScript context, then rethrows into the catch below, so
                    // the original failure, or one from destroy, is logged and gives null.
                    try {
                        rs.destroy();
                        throw t;
                    } catch (Throwable t2) {
                        Log.e("ImageBlurrer", "RenderScript explosion", t2);
                        return null;
                    }
                }
                try {
                    rs.destroy();
                } catch (Throwable t) {
                    Log.e("ImageBlurrer", "RenderScript explosion", t);
                    return null;
                }
                result = blurredImage;
            } else {
                result = null;
            }
            return result;
        }
    }

    private void postBlur(IBlurCallback callback, Bitmap result) {
        if (result != null) {
            callback.onImageBlurred(result);
        }
    }

    private void blurInBackground(final String url, final float radius, final IBlurCallback callback) {
        final Context context = mContextRef.get();

        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        // Requests the image at 120 by 120 pixels, so the blur runs on a small bitmap.
        final int size = 120;
        final String cacheKey = url;
        // The key ignores size and radius: "a.png" is cached as "a.png_blurred".
        final String blurredKey = cacheKey + "_blurred";

        final Bitmap blurred = sCache.getBitmap(blurredKey);

        if (blurred == null) {
            sImageLoader.loadImageWithVolley(url, size, size, new VolleyImageLoader.BitmapLoadedAction() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    // A null bitmap makes blurImage return null, so nothing is cached; the
                    // callback is then told null.
                    final Bitmap result = blurImage(bitmap, blurredKey, radius);

                    if (result != null) {
                        synchronized (LOCK) {
                            sCache.putBitmap(blurredKey, result);
                        }
                    }

                    // postBlur calls the callback only for a non-null result, so a failed load or
                    // blur leaves the placeholder as it was.
                    postBlur(callback, result);
                }
            }, context);
        } else {
            // A cache hit reaches the callback at once on the calling thread, with no load.
            postBlur(callback, blurred);
        }
    }

    /**
     * True from KitKat on, the level this class targets; callers can check it before blurring.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
    
    public void blur(final String url, final IBlurCallback callback) {
        // Radius 25 is the largest the blur intrinsic accepts, giving the strongest blur.
        blurInBackground(url, 25, callback);
    }

    public interface IBlurCallback {
        void onImageBlurred(Bitmap result);
    }

    public static class ImageViewImageBlurrer implements IBlurCallback {
        private WeakReference<ImageView> mViewRef;

        /**
         * Shows the placeholder at once unless placeholderId is 0; the blurred bitmap replaces it
         * later.
         */
        public ImageViewImageBlurrer(ImageView view, int placeholderId) {
            mViewRef = new WeakReference<ImageView>(view);

            ImageView theView = mViewRef != null ? mViewRef.get() : null;

            if (theView != null && placeholderId != 0) {
                theView.setImageResource(placeholderId);
            }
        }

        @Override
        public void onImageBlurred(Bitmap result) {
            if (mViewRef != null) {
                ImageView view = mViewRef.get();
                if (view != null && !result.isRecycled()) {
                    view.setImageBitmap(result);
                }
            }
        }
    }

    public static class CollapsingToolbarImageBlurrer implements IBlurCallback {
        private WeakReference<CollapsingToolbarLayout> mToolbarRef;

        public CollapsingToolbarImageBlurrer(CollapsingToolbarLayout view, int placeholderId) {
            mToolbarRef = new WeakReference<CollapsingToolbarLayout>(view);

            CollapsingToolbarLayout theView = mToolbarRef != null ? mToolbarRef.get() : null;

            if (theView != null && placeholderId != 0) {
                theView.setContentScrim(theView.getResources().getDrawable(placeholderId));
            }
        }

        @Override
        public void onImageBlurred(Bitmap result) {
            if (mToolbarRef != null) {
                CollapsingToolbarLayout toolbar = mToolbarRef.get();
                if (toolbar != null && !result.isRecycled()) {
                    // The blurred image becomes the content scrim, and the status bar scrim is set
                    // to plain black.
                    toolbar.setContentScrim(new BitmapDrawable(toolbar.getResources(), result));
                    toolbar.setStatusBarScrim(new ColorDrawable(Color.BLACK));
                }
            }
        }
    }
}
