/** Stand-in for leanback-v17's BackgroundManager: one per activity; shows the drawable it is given as the background of the window it is attached to. */
package android.support.v17.leanback.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Window;

import java.util.WeakHashMap;

public final class BackgroundManager {
    private static final WeakHashMap<Activity, BackgroundManager> sInstances = new WeakHashMap<>();

    private Window mWindow;

    private BackgroundManager() {
    }

    public static synchronized BackgroundManager getInstance(Activity activity) {
        BackgroundManager manager = sInstances.get(activity);
        if (manager == null) {
            manager = new BackgroundManager();
            sInstances.put(activity, manager);
        }
        return manager;
    }

    public void attach(Window window) {
        mWindow = window;
    }

    public void setDrawable(Drawable drawable) {
        if (mWindow != null) {
            mWindow.setBackgroundDrawable(drawable);
        }
    }
}
