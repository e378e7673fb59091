/*
 * Keeps decoded images in memory, keyed by URL, for Volley's ImageLoader. It is one shared
 * LruCache whose limit and entry sizes are both counted in kilobytes, so the least recently used
 * images are evicted once the total passes the limit.
 */
package tunein.base.network.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The app's one in-memory image cache, sized to an eighth of the memory the app may use.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    private static BitmapLruCache sInstance;

    private BitmapLruCache(int maxKilobytes) {
        super(maxKilobytes);
    }

    public static synchronized BitmapLruCache getInstance() {
        if (sInstance == null) {
            // For example, a 256 MB heap limit gives 262144 KB / 8 = 32768 KB for images.
            sInstance = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }
        return sInstance;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
