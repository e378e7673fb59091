/*
 * Static front for a single NielsenTrackerImpl. Before init creates it, every forwarding call does
 * nothing, and getOptOutUrl returns null. Callers therefore need no checks, but events sent before
 * init are lost rather than queued.
 */
package tunein.analytics;

import android.content.Context;

import tunein.audio.audioservice.model.AudioStatus;

public class NielsenTracker {
    private static final String LOG_TAG = NielsenTracker.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_POSITION = DEBUG && false;
    private static NielsenTrackerImpl sInstance;

    public static void close()
    {
        if(isInit()){
            sInstance.closeNielsen();
        }
    }

    public static String getOptOutUrl()
    {
        // Null both when not yet initialized and whenever the implementation itself returns null.
        String url =  isInit() ? sInstance.getOptOutUrl(): null;
        return url;
    }

    public static void init(Context context)
    {
        // Later calls keep the first instance, even when they pass a different context.
        if(sInstance == null){
            sInstance = new NielsenTrackerImpl(context);
        }
    }

    private static boolean isInit()
    {
        boolean inited;
        synchronized (NielsenTracker.class) {
            inited = sInstance != null;
        }
        return inited;
    }

    public static void sendPlaybackStartedToNielsen(tunein.audio.audioservice.model.AudioStatus audioStatus)
    {
        if(isInit()){
            sInstance.sendPlaybackStartedToNielsen(audioStatus);
        }
    }

    public static void sendStopToNielsen(tunein.audio.audioservice.model.AudioStatus audioStatus)
    {
        if(isInit()){
            sInstance.sendStopToNielsen(audioStatus);
        }
    }

    public static void userOptOut(String optOut)
    {
        if(isInit()){
            sInstance.userOptOut(optOut);
        }
    }
}
