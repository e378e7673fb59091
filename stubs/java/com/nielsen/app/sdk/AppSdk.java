/** Stand-in for the Nielsen App SDK: keeps the channel, metadata, play/stop and opt-out calls in memory; measures and sends nothing. */
package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppSdk {
    /** The page a user reads to opt out; its links back to the app begin with "nielsen". */
    private static final String OPT_OUT_URL = "http://nielsen.example/optout?links=nielsenappsdk://0,nielsenappsdk://1";

    private static AppSdk sLastInstance;

    private final List<String> mCalls = new ArrayList<>();

    public AppSdk(Context context, JSONObject appInfo, IAppNotifier notifier) {
        synchronized (AppSdk.class) {
            sLastInstance = this;
        }
    }

    public synchronized void play(JSONObject channelInfo) {
        mCalls.add("play " + channelInfo);
    }

    public synchronized void loadMetadata(JSONObject metadata) {
        mCalls.add("metadata " + metadata);
    }

    public synchronized void stop() {
        mCalls.add("stop");
    }

    public synchronized void close() {
        mCalls.add("close");
    }

    public String userOptOutURLString() {
        return OPT_OUT_URL;
    }

    /** "nielsenappsdk://1" opts out, "nielsenappsdk://0" opts back in. */
    public synchronized boolean userOptOut(String optOut) {
        mCalls.add("optOut " + optOut);
        return true;
    }

    public synchronized List<String> getCalls() {
        return new ArrayList<>(mCalls);
    }

    /** The SDK instance the app made last, or null. */
    public static synchronized AppSdk getLastInstance() {
        return sLastInstance;
    }
}
