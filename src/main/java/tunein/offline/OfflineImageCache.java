package tunein.offline;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import tunein.library.common.TuneIn;
import tunein.log.LogHelper;

/**
 * Keeps copies of images on disk, one file per URL, so they still show without a connection.
 */
public class OfflineImageCache {
    private static final String LOG_TAG = LogHelper.getTag(OfflineImageCache.class);
    private static final String DIR_NAME = "offline_images";
    private static final Set<String> IN_FLIGHT = Collections.synchronizedSet(new HashSet<String>());

    /** Fetches the image at url in the background and stores it, unless a copy is already kept. */
    public void cacheForOffline(final String url) {
        if (url == null) {
            return;
        }
        final File file = getFile(url);
        if (file.exists() || !IN_FLIGHT.add(file.getPath())) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File tmp = new File(file.getPath() + ".tmp");
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } catch (Exception e) {
                    LogHelper.e(LOG_TAG, "Could not cache image " + url, e);
                    tmp.delete();
                    IN_FLIGHT.remove(file.getPath());
                    return;
                }
                tmp.renameTo(file);
                IN_FLIGHT.remove(file.getPath());
            }
        }).start();
    }

    /**
     * Called when an image has loaded for display; the loader's memory cache already holds it for
     * the screen's animation, so nothing is kept on disk.
     */
    public void cacheImageForAnimation(Context context, String url) {
    }

    public boolean isImageInCache(String url) {
        return url != null && getFile(url).exists();
    }

    private File getFile(String url) {
        File dir = new File(TuneIn.get().getFilesDir(), DIR_NAME);
        dir.mkdirs();
        return new File(dir, Integer.toHexString(url.hashCode()));
    }
}
