/*
 * Builds started Volley request queues, each backed by a size-limited disk cache in the app's
 * cache directory and an HttpURLConnection network stack. init must store a process key before any
 * call to create, or create throws. The key is appended to the cache folder name, so prefix
 * "volley-tunein-image" and key "main" give the folder "volley-tunein-image-main".
 */
package tunein.base.network.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Factory for Volley access
 */
public class VolleyFactory {

    private static String sProcessKey;

    /**
     * Create request queue for volley
     */
    public static RequestQueue create(Context context, String prefix, int soLimit) {
        // Locked on the class, like init, so the key cannot change partway through building a
        // queue.
        synchronized (VolleyFactory.class) {
            if (sProcessKey == null) {
                throw new RuntimeException("Process name not initialized");
            }

            final String cacheName = prefix + "-" + sProcessKey;
            File outputFile = new File(context.getCacheDir(), cacheName);

            BasicNetwork network = new BasicNetwork(new HurlStack());

            // soLimit is the disk cache's maximum size in bytes.
            RequestQueue queue = new RequestQueue(new DiskBasedCache(outputFile, soLimit), network);
            // Started here, so callers receive a queue whose dispatch threads are already running.
            queue.start();
            return queue;
        }
    }

    /**
     * Initialize the volley factory
     */
    public static void init(String processKey) {
        synchronized (VolleyFactory.class) {
            sProcessKey = processKey;
        }
    }
}
