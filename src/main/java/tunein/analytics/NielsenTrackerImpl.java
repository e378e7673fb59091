/*
 * Wraps one Nielsen AppSdk, made once in the constructor from a JSON object of app info, and
 * forwards every call to it. Playback start builds two JSON objects from the audio status: a
 * channel, named by the Nielsen provider, and content metadata with type, asset id and provider.
 * It hands the SDK the channel before the metadata. Stop, the opt-out URL, the opt-out choice and
 * close pass straight through. Nothing here replaces the SDK after closeNielsen closes it.
 */
package tunein.analytics;

import android.content.Context;

import com.nielsen.app.sdk.AppSdk;

import org.json.JSONException;
import org.json.JSONObject;

import tunein.audio.audioservice.model.AudioStatus;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;

/**
 * The Nielsen measurement behind NielsenTracker: playback start and stop, opt-out page and choice.
 */
public class NielsenTrackerImpl {
    private static final String LOG_TAG = LogHelper.getTag(NielsenTrackerImpl.class);
    private static final String NIELSEN_APP_ID = "YOUR_NIELSEN_APP_ID";

    private final Context mContext;
    private final AppSdk mAppSdk;

    public NielsenTrackerImpl(Context context) {
        // Holds the application context rather than the caller's, since the SDK is handed this
        // context and may keep it beyond the caller's life.
        mContext = context.getApplicationContext();
        JSONObject appInfo = new JSONObject();
        // A failed put is only logged, and the SDK is still built below with whatever keys went in
        // before the failure.
        try {
            appInfo.put("appid", NIELSEN_APP_ID);
            appInfo.put("appname", mContext.getString(R.string.app_name));
            appInfo.put("appversion", TuneIn.getAppVersionName());
            appInfo.put("sfcode", "us");
        } catch (JSONException e) {
            LogHelper.e(LOG_TAG, "Nielsen app info", e);
        }
        mAppSdk = new AppSdk(mContext, appInfo, null);
    }

    public void closeNielsen() {
        mAppSdk.close();
    }

    public String getOptOutUrl() {
        return mAppSdk.userOptOutURLString();
    }

    /**
     * Tells Nielsen which station or program plays now, by the asset id and provider the guide
     * item carries.
     */
    public void sendPlaybackStartedToNielsen(AudioStatus audioStatus) {
        JSONObject channel = new JSONObject();
        JSONObject metadata = new JSONObject();
        // As in the constructor, a JSON failure is only logged, and play and loadMetadata still
        // run with what was put.
        try {
            // The Nielsen provider serves twice: as the channel name here and as the provider in
            // the metadata.
            channel.put("channelName", audioStatus.getNielsenProvider());
            metadata.put("type", "radio");
            metadata.put("assetid", audioStatus.getNielsenAssetId());
            metadata.put("provider", audioStatus.getNielsenProvider());
        } catch (JSONException e) {
            LogHelper.e(LOG_TAG, "Nielsen metadata", e);
        }
        // The channel goes to play first and the content metadata follows, both on every playback
        // start.
        mAppSdk.play(channel);
        mAppSdk.loadMetadata(metadata);
    }

    public void sendStopToNielsen(AudioStatus audioStatus) {
        mAppSdk.stop();
    }

    /**
     * The opt-out page's link back to the app carries the user's choice.
     */
    public void userOptOut(String optOut) {
        mAppSdk.userOptOut(optOut);
    }
}
