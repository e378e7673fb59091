/*
 * Pushes the latest audio status to a fixed set of widget types, but only to those that report
 * instances, and holds pushes back while the screen is off. The constructor builds the widget
 * list, refreshes it and registers a receiver for screen on/off and "updateRecents" broadcasts.
 * onUpdate records each status and calls updateIfScreenOn, which either pushes at once or leaves
 * mNeedsUpdate set. A held-back push goes out when the screen turns on or when
 * needsExtraShutdownTime is called. Screen state is asked of DeviceManager once and is then kept
 * current by the broadcasts.
 */
package tunein.audio.audioservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tunein.audio.audioservice.model.AudioStatus;
import tunein.audio.audioservice.player.AudioPlayerListener;
import tunein.audio.audioservice.widget.BaseWidget;
import tunein.audio.audioservice.widget.DarkWidget;
import tunein.audio.audioservice.widget.MiniWidget;
import tunein.audio.audioservice.widget.StandardWidget;
import tunein.library.common.DeviceManager;
import tunein.log.LogHelper;

public class AudioServiceWidgetManager implements AudioPlayerListener {

    private static final String LOG_TAG = LogHelper.getTag(AudioServiceWidgetManager.class);
    private final Context mContext;
    private final List<? extends BaseWidget> mAllWidgets;
    /**
     * Cached subset of mAllWidgets that have instances, rebuilt only by refreshWidgets.
     * updateWidgets walks this cache, while isWidgetLoading and destroy recompute the subset each
     * time.
     */
    private List<? extends BaseWidget> mActiveWidgets;
    private final WidgetListenerReceiver mWidgetListenerReceiver = new WidgetListenerReceiver();
    private boolean mScreenOn;
    private boolean mScreenResolved;
    /**
     * Set whenever an update is requested, whether or not it was delivered, and cleared by
     * updateWidgets.
     */
    private boolean mNeedsUpdate;
    /**
     * Most recent status from onUpdate. It is null until the first one arrives, and in that case
     * widgets are handed a null adapter.
     */
    private AudioStatus mLastStatus;

    public AudioServiceWidgetManager(Context context){
        mContext = context;
        mAllWidgets = getAllWidgets(mContext);
        // Runs before any status arrives, so widgets with instances get a first push with a null
        // adapter.
        refreshWidgets();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction("updateRecents");
        mContext.registerReceiver(mWidgetListenerReceiver, intentFilter);
    }
    
    private List<BaseWidget> getActiveWidgets() {
        List<BaseWidget> activeWidgets = new ArrayList<BaseWidget>();
        for (BaseWidget widget : mAllWidgets) {
            if (widget.hasInstances()) {
                activeWidgets.add(widget);
            }
        }
        return activeWidgets;
    }
    
    private static List<? extends BaseWidget> getAllWidgets(Context context) {
        List<? extends BaseWidget> allWidgets = Arrays.asList(
                new StandardWidget(context), new DarkWidget(context), new MiniWidget(context));
        return allWidgets;
    }
    
    /**
     * DeviceManager is asked only while no value is resolved. If a screen broadcast arrives first,
     * its value is used and DeviceManager is never asked.
     */
    private boolean isScreenOn() {
        if (!mScreenResolved) {
            mScreenOn = DeviceManager.isScreenOn(mContext);
            mScreenResolved = true;
        }
        return mScreenOn;
    }
    
    private boolean isWidgetLoading() {
        for (BaseWidget widget : getActiveWidgets()) {
            if (widget.isLoading()) {
                return true;
            }
        }
        return false;
    }

    private void updateIfScreenOn() {
        // Set before the screen check, so a push skipped while the screen is off is delivered
        // later by the screen-on broadcast or by needsExtraShutdownTime.
        mNeedsUpdate = true;
        if (isScreenOn()) {
            updateWidgets();
        }
    }

    private void updateWidgets() {
        mNeedsUpdate = false;
        // One adapter is built per push and shared by every cached active widget.
        AudioServiceAudioSessionAdapter audioSessionAdapter = null;
        if (mLastStatus != null) {
            audioSessionAdapter = new AudioServiceAudioSessionAdapter(mLastStatus);
        }
        for (BaseWidget widget : mActiveWidgets) {
            widget.onNotifyChange(audioSessionAdapter);
        }
    }
    
    public void destroy() {
        mContext.unregisterReceiver(mWidgetListenerReceiver);
        for (BaseWidget widget : getActiveWidgets()) {
            widget.destroy();
        }
    }
    
    /**
     * Flushes any pending push first, so loading is judged after the widgets have seen the latest
     * status. It returns true if any widget that has instances still reports loading.
     */
    public boolean needsExtraShutdownTime() {
        if (mNeedsUpdate) {
            updateWidgets();
        }
        return isWidgetLoading();
    }
    
    @Override
    public void onUpdate(int event, AudioStatus status) {
        mLastStatus = status;
        // These early returns leave mNeedsUpdate untouched. The status is already stored, so the
        // next push, for example from refreshWidgets, shows it.
        if (mActiveWidgets.size() == 0 || event == 1) {
            return;
        }
        updateIfScreenOn();
    }

    public void refreshWidgets() {
        // invalidate all widgets
        for (BaseWidget widget : mAllWidgets) {
            widget.invalidate();
        }
        // Invalidates every widget and then rebuilds the cache, so widgets gaining or losing
        // instances since the last refresh are picked up; with none active, nothing is pushed.
        mActiveWidgets = getActiveWidgets();       // active == at least one instance
        if (mActiveWidgets.size() > 0) {
            updateWidgets();
        }
    }

    private class WidgetListenerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen off only records the state; updates arriving meanwhile set mNeedsUpdate
                // and wait.
                mScreenResolved = true;
                mScreenOn = false;
            }
            else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                mScreenResolved = true;
                mScreenOn = true;
                // Delivers the push held back while the screen was off.
                if (mNeedsUpdate) {
                    updateWidgets();
                }
            }
            else if (action.equals("updateRecents")) {
                // Takes the same screen-gated path as onUpdate, resending mLastStatus to the
                // cached active widgets.
                updateIfScreenOn();
            }
        }
    }
}
