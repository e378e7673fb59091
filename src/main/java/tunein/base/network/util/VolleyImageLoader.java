/*
 * Loads images from the network through a Volley ImageLoader with an in-memory bitmap cache, or
 * decodes contacts and file URIs on a background task. Callers either target an ImageView, whose
 * tags record the requested URL and the in-flight request so stale responses are dropped and
 * superseded loads cancelled, or pass a weakly held BitmapLoadedAction. Network callbacks pass
 * through BitmapImageListenerAdapter, which reposts them to the main thread. Successful loads are
 * then registered with the offline image cache. One lazily created instance owns the queue,
 * handler and offline cache.
 */
package tunein.base.network.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import tunein.analytics.CrashReporter;
import tunein.base.R;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.offline.OfflineImageCache;

/**
 * This class provides the static method to load the images with the Volley and provides caching
 */
public class VolleyImageLoader {

    private static final String TAG = LogHelper.getTag(VolleyImageLoader.class);
    /**
     * Guards the lazy creation of sInstance.
     */
    private static final Object LOCK = new Object();

    /**
     * The static loadImageView overloads read this field directly, so getInstance must have been
     * called before them.
     */
    private static VolleyImageLoader sInstance;

    private ImageLoader mImageLoader;
    /**
     * Bound to the main looper so network callbacks reach listeners on the UI thread.
     */
    private Handler mHandler;
    private OfflineImageCache mOfflineImageCache;

    /**
     * Takes the application context so the singleton holds no Activity; VolleyFactory.init must
     * already have run or queue creation throws.
     */
    private VolleyImageLoader(Context context) {
        mHandler = new Handler(Looper.getMainLooper());

        // Disk cache limit is 4 * 1024 * 1024 = 4,194,304 bytes; decoded bitmaps are cached in
        // memory by BitmapLruCache.
        mImageLoader = new ImageLoader(VolleyFactory.create(context.getApplicationContext(),
                "volley-tunein-image",
                4 * 1024 * 1024),
                BitmapLruCache.getInstance());

        initOfflineImageCache();
    }

    /**
     * Under the lock, two threads cannot each build an instance and start a second request queue.
     */
    public static VolleyImageLoader getInstance() {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new VolleyImageLoader(TuneIn.get());
            }
            return sInstance;
        }
    }

    private boolean isStoredOnDisk(final String url) {
        return url.contains("content://com.android.contacts") || url.contains("file:/");
    }

    /**
     * Drives one ImageView: shows the placeholder while a network request is pending, sets the
     * bitmap only if the view still wants this URL, then registers the URL with the offline cache.
     */
    public class ImageViewListener implements BitmapListener {

        private ImageView mImageView;
        private String mImageUrl;
        /**
         * Held weakly so a pending load does not keep the Context alive; it may be cleared by the
         * time the animation cache is called.
         */
        private WeakReference<Context> mContext;
        private int mDefaultImageResource;
        private boolean mIsStoreOffline;

        ImageViewListener(Context context, ImageView imageView, String imageUrl,
                          int defaultImageResource, boolean isOffline, boolean isStoreOffline) {
            mImageView = imageView;
            mContext = new WeakReference<>(context);

            mImageUrl = imageUrl;
            mDefaultImageResource = defaultImageResource;
            mIsStoreOffline = isStoreOffline;
        }

        @Override
        public void onRequest(ImageLoader.ImageContainer imageContainer) {
            if (mImageView == null) {
                return;
            }

            // Recorded so cancelImageLoad can cancel this request when the view is reused for
            // another URL.
            mImageView.setTag(R.id.imageContainer, imageContainer);

            // A null bitmap means Volley had no in-memory copy, so the placeholder shows until the
            // response arrives.
            if (imageContainer.getBitmap() == null) {
                setImageResource(mImageView, mDefaultImageResource);
            }
        }

        @Override
        public void onResponse(Bitmap bitmap) {
            // The download_id tag holds the URL most recently requested for this view; if the tag
            // is "b.png" while this listener loaded "a.png", the view was reused and this older
            // result is dropped.
            if (mImageView != null && !TextUtils.equals(mImageUrl, (String) mImageView.getTag(R.id.download_id))) {
                return;
            }
            if (bitmap != null && mImageView != null) {
                mImageView.setImageBitmap(bitmap);
                // Views flagged to store offline register the URL for offline use; the rest only
                // for animation.
                if (mIsStoreOffline) {
                    mOfflineImageCache.cacheForOffline(mImageUrl);
                } else {
                    mOfflineImageCache.cacheImageForAnimation(mContext.get(), mImageUrl);
                }
            }

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LogHelper.e(TAG, "Image load failed for " + mImageUrl, error);
        }
    }

    /**
     * Bridges Volley's ImageListener to BitmapListener, posting each delivery to the main thread
     * through the loader's handler.
     */
    private static class BitmapImageListenerAdapter implements ImageLoader.ImageListener {
        private VolleyImageLoader.BitmapListener mImageListener;
        private VolleyImageLoader mVolleyImageLoader;

        public BitmapImageListenerAdapter(VolleyImageLoader volleyImageLoader, VolleyImageLoader.BitmapListener listener) {
            mVolleyImageLoader = volleyImageLoader;
            mImageListener = listener;
        }

        @Override
        public void onResponse(final ImageLoader.ImageContainer imageContainer, final boolean b) {
            if (imageContainer == null) {
                return;
            }

            try {
                Bitmap bitmap = imageContainer.getBitmap();
                // Volley calls onResponse immediately with a null bitmap on a cache miss, then
                // again once loaded; skipping nulls means the listener only ever sees real
                // bitmaps.
                if (bitmap != null) {
                    mVolleyImageLoader.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mImageListener.onResponse(imageContainer.getBitmap());
                        }
                    });
                }
            } catch (Throwable ex) {
                // Covers reading the bitmap and posting; the listener itself runs later on the
                // main thread, outside this try.
                CrashReporter.logException(ex);
            }
        }

        @Override
        public void onErrorResponse(final VolleyError error) {
            if (error != null) {
                mVolleyImageLoader.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mImageListener.onErrorResponse(error);
                    }
                });
            }
        }
    }

    /**
     * Used where a request is made only to read a bitmap already in memory, as in
     * tryGetCachedImage.
     */
    private static class IgnoredImageLoaderListener implements ImageLoader.ImageListener {

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
            // Ignored
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Ignored
        }
    }


    /**
     * Delivers bitmaps to a BitmapLoadedAction; if the action has already been collected, the
     * bitmap is dropped and nothing is cached offline.
     */
    private class CallbackImageListener implements BitmapListener {

        /**
         * Weak, so callers must keep their own reference to the action until it fires; an action
         * created inline and held nowhere else can be collected first.
         */
        private WeakReference<BitmapLoadedAction> mLoadedAction;
        private String mImageUrl;
        private WeakReference<Context> mContext;
        private boolean mSaveForOffline;

        CallbackImageListener(Context context, BitmapLoadedAction bitmapLoadedAction, String imageUrl,boolean saveForOffline) {
            mLoadedAction = new WeakReference<>(bitmapLoadedAction);
            mContext = new WeakReference<>(context);
            mImageUrl = imageUrl;
            mSaveForOffline = saveForOffline;
        }

        @Override
        public void onRequest(ImageLoader.ImageContainer imageContainer) {
            // Ignored
        }

        @Override
        public void onResponse(Bitmap bitmap) {
            if (mLoadedAction.get() != null) {
                mLoadedAction.get().onBitmapReady(bitmap);
                // Only the offline flag causes caching here; there is no animation-cache branch as
                // in ImageViewListener.
                if (mSaveForOffline) {
                    mOfflineImageCache.cacheForOffline(mImageUrl);
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LogHelper.e(TAG, "Image load failed for " + mImageUrl, error);
        }
    }

    /**
     * Routes a URL to local decoding or to Volley; a null URL does nothing and the listener gets
     * no callback. Width and height of 0 ask Volley for the unscaled image.
     */
    private void loadImage(String imageUrl, int width, int height,
                           VolleyImageLoader.BitmapListener listener,
                           Context context, ImageView.ScaleType scaleType) {
        if (imageUrl != null) {
            try {
                if (isStoredOnDisk(imageUrl)) {
                    // Opening a local URI needs a Context; without one the load is skipped.
                    if (context != null) {
                        setImageFromUri(Uri.parse(imageUrl), context, listener);
                    }
                } else {
                    ImageLoader.ImageContainer imageContainer = mImageLoader.get(imageUrl, new VolleyImageLoader.BitmapImageListenerAdapter(this, listener), width, height, scaleType);
                    // On the main thread this runs before any bitmap the adapter posted, so the
                    // placeholder and container tag are set before the image arrives.
                    listener.onRequest(imageContainer);
                }

            } catch (OutOfMemoryError err) {
                // Out-of-memory is swallowed after requesting a collection, and the listener gets
                // no callback.
                System.gc();
            }
        }
    }

    private void loadImageView(String imageUrl, ImageView targetImageView,
                               int imageWidth, int imageHeight,
                               int defaultImageResource, BitmapListener listener,
                               ImageView.ScaleType imageScaleType) {
        // Set before loading, even for an empty URL, so late responses for the view's previous URL
        // fail the check in ImageViewListener.onResponse.
        targetImageView.setTag(R.id.download_id, imageUrl);

        // Null or empty URL shows the placeholder and starts no request.
        if (TextUtils.isEmpty(imageUrl)) {
            setImageResource(targetImageView, defaultImageResource);
        } else {
            loadImage(imageUrl, imageWidth, imageHeight, listener, targetImageView.getContext(), imageScaleType);
        }
    }

    /**
     * Hands the URL and the shared loader to the view itself.
     */
    public static void loadImageView(VolleyImageLoaderImageView imageView, String imageUrl) {
        imageView.setImageUrl(imageUrl, sInstance);
    }

    public static void loadImageView(VolleyImageLoaderImageView imageView, String imageUrl, int defaultImageResource) {
        imageView.setDefaultImageResId(defaultImageResource);
        imageView.setImageUrl(imageUrl, sInstance);
    }

    /**
     * Decodes the full-size image without sampling; any exception yields null, and a null bitmap
     * produces no callback.
     */
    private void setImageFromUri(final Uri uri, final Context context, final VolleyImageLoader.BitmapListener listener) {
        if (context == null) {
            return;
        }

        // Decodes the local image off the main thread
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                try {
                    InputStream imageStream = context.getContentResolver().openInputStream(
                            uri);
                    bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                } catch (Exception e) {
                    bitmap = null;
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // onPostExecute runs on the main thread, so local results reach the listener there
                // just as network results do.
                if (bitmap != null)
                    listener.onResponse(bitmap);
            }
        }.execute();
    }

    private void setImageResource(ImageView imageView, int defaultImageResource) {
        if (imageView != null) {
            imageView.setImageResource(defaultImageResource);
        }
    }

    /**
     * Cancels only a request recorded by onRequest; a local URI decode stores no container and
     * cannot be cancelled here.
     */
    public void cancelImageLoad(ImageView imageView) {
        ImageLoader.ImageContainer imageContainer = (ImageLoader.ImageContainer) imageView.getTag(R.id.imageContainer);
        if (imageContainer != null) {
            imageContainer.cancelRequest();
        }
    }

    public void initOfflineImageCache() {
        // Creates the cache only once; the constructor calls it, so later calls leave the existing
        // cache in place.
        if (mOfflineImageCache == null) {
            mOfflineImageCache = new OfflineImageCache();
        }
    }

    public boolean isImageInOfflineImageCache(String url) {
        if (mOfflineImageCache == null) {
            return false;
        }

        return mOfflineImageCache.isImageInCache(url);
    }

    /**
     * Loads images using Volleys networking
     *
     * @param loadingImageResourceId resource id for image to display while loading
     */
    String loadImageWithVolley(ImageView imageView, String mediumUrl, int loadingImageResourceId,
                               ImageView.ScaleType scaleType, final boolean isOffline) {
        // Returns the requested URL, or null when there is no view.
        if (imageView == null) {
            return null;
        }

        String thumbUrl = mediumUrl;
        String previousImage = (String) imageView.getTag(R.id.download_id);
        // Cancels the in-flight request only when the view is being reused for a different URL;
        // the same URL leaves it running.
        if (previousImage != null && !previousImage.equals(thumbUrl)) {
            cancelImageLoad(imageView);
        }

        boolean isStoreOffline = false;
        // Views opt in to offline storage through the saveForOffline tag, which must hold a
        // Boolean; no tag means false.
        Object saveForOfflineTag = imageView.getTag(R.id.saveForOffline);
        if (saveForOfflineTag != null) {
            isStoreOffline = ((boolean) saveForOfflineTag);
        }

        // Uses the view's current size; before layout both are 0, which Volley treats as no size
        // limit.
        loadImageView(thumbUrl, imageView, imageView.getWidth(), imageView.getHeight(),
                loadingImageResourceId,
                new ImageViewListener(imageView.getContext(), imageView, thumbUrl, loadingImageResourceId, isOffline, isStoreOffline), scaleType);

        return thumbUrl;
    }

    /**
     * Loads images using Volleys networking
     *
     * @param loadingImageResourceId resource id for image to display while loading
     */
    public void loadImageWithVolley(ImageView imageView, String mediumUrl, int loadingImageResourceId) {
        loadImageWithVolley(imageView, mediumUrl, loadingImageResourceId, ImageView.ScaleType.CENTER_INSIDE, false);
    }

    /**
     * Loads images using Volleys networking
     *
     * @param imageWidth         Width control for the image
     * @param imageHeight        Height control for the image
     * @param bitmapLoadedAction Called when the image has finished loading
     */
    public void loadImageWithVolley(String mediumUrl, int imageWidth, int imageHeight,
                                    VolleyImageLoader.BitmapLoadedAction bitmapLoadedAction, Context context) {
        loadImageWithVolley(mediumUrl, imageWidth, imageHeight, bitmapLoadedAction, context, false);
    }

    /**
     * Loads images using Volleys networking
     *
     * @param imageWidth         Width control for the image
     * @param imageHeight        Height control for the image
     * @param bitmapLoadedAction Called when the image has finished loading
     * @param context            Context to use if image is cached to device (can be null for http links)
     * @param isOffline          Whether the image can be saved offline
     */
    public void loadImageWithVolley(String mediumUrl, int imageWidth, int imageHeight,
                                    VolleyImageLoader.BitmapLoadedAction bitmapLoadedAction, Context context,
                                    boolean isOffline) {
        loadImage(mediumUrl, imageWidth, imageHeight,
                new CallbackImageListener(context, bitmapLoadedAction, mediumUrl, isOffline),
                context,
                ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Loads images using Volleys networking
     *
     * @param bitmapListener Called when the image has finished loading
     */
    public void loadImageWithVolley(String mediumUrl, VolleyImageLoader.BitmapLoadedAction bitmapListener, Context context) {
        loadImageWithVolley(mediumUrl, bitmapListener, context, false);
    }

    /**
     * Loads images using Volleys networking
     *
     * @param bitmapListener Called when the image has finished loading
     * @param context        Context to use if image is cached to device (can be null for http links)
     * @param isOffline      Whether the image can be saved offline
     */
    public void loadImageWithVolley(String mediumUrl, VolleyImageLoader.BitmapLoadedAction bitmapListener, Context context,
                                    boolean isOffline) {
        // Width and height 0 request the image unscaled.
        loadImage(mediumUrl, 0, 0,
                new CallbackImageListener(context, bitmapListener, mediumUrl, isOffline),
                context,
                ImageView.ScaleType.CENTER_INSIDE);
    }


    /**
     * Reads only the memory cache and never starts a download; returns null on a miss.
     */
    public Bitmap tryGetCachedImage(String imageUrl, int maxWidth, int maxHeight) {
        Bitmap bitmapCached = null;
        if (mImageLoader.isCached(imageUrl, maxWidth, maxHeight)) {
            bitmapCached = mImageLoader.get(imageUrl, new IgnoredImageLoaderListener(), maxWidth, maxHeight).getBitmap();
            if (bitmapCached == null) {
                LogHelper.w(TAG, "Image was supposed to be cached but wasn't: " + imageUrl);
            }
        }

        return bitmapCached;
    }

    /**
     * onRequest follows the issue of a network request, onResponse delivers a non-null bitmap on
     * the main thread, and onErrorResponse reports failures.
     */
    public interface BitmapListener extends Response.ErrorListener {
        void onRequest(ImageLoader.ImageContainer imageContainer);

        void onResponse(Bitmap bitmap);
    }

    public interface BitmapLoadedAction {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * For loads that only fill the cache: does nothing with the bitmap.
     */
    public static class EmptyBitmapLoadedAction implements BitmapLoadedAction {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
        }
    }

}
