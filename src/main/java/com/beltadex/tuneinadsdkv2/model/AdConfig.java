package com.beltadex.tuneinadsdkv2.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.beltadex.tuneinadsdkv2.R;
import com.beltadex.tuneinadsdkv2.util.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Ad configuration.
 *
 */
public class AdConfig {

    /**
     * Gson fills these public fields. process() must run before the getters, because the lookup
     * maps below stay null until then.
     */
    @SerializedName("formats")
    public Format[] mFormats;

    @SerializedName("networkTimeout")
    public int mNetworkTimeout;

    @SerializedName("refreshOnNewScreen")
    public boolean mRefreshOnNewScreen = true;

    @SerializedName("refreshRate")
    public int mRefreshRate;

    @SerializedName("screenConfigs")
    public ScreenConfig[] mScreenConfigs;

    @SerializedName("screens")
    public Screen[] mScreens;

    @SerializedName("slots")
    public Slot[] mSlots;

    /**
     * Built by process(). Until then getFormats returns null, and getScreenConfig throws
     * NullPointerException for any non-empty name.
     */
    private HashMap<String, Format> mFormatsMap;

    private HashMap<String, ScreenConfig> mScreenConfigsMap;

    private HashMap<String, Screen> mScreensMap;

    /**
     * Constructor.
     */
    public AdConfig() {

    }

    /**
     * Process ad formats.
     *
     * @param context A context.
     */
    private void processFormats(Context context) {
        mFormatsMap = new HashMap<String, Format>();

        // Ensure the formats being loaded are valid
        Properties props = readProperties(context, R.raw.formats);
        if (props != null) {
            // mFormats must be non-null here. If Gson left it null because the JSON had no
            // "formats" array, this loop throws. The same holds for the other two arrays.
            for (int i = 0; i < mFormats.length; i++) {
                // A format is kept only if its name is a key in the formats raw properties file.
                // If that file cannot be read, the map stays empty and no format is kept.
                String className = props.getProperty(mFormats[i].mName);
                if (className != null) {
                    mFormats[i].sortNetworks();
                    mFormatsMap.put(mFormats[i].mName, mFormats[i]);
                }
            }
        }
    }

    /**
     * Process ad screen configurations.
     *
     * @param context A context.
     */
    private void processScreenConfigs(Context context) {
        mScreenConfigsMap = new HashMap<String, ScreenConfig>();

        for (int i = 0; i < mScreenConfigs.length; i++) {
            // On duplicate names, the later entry wins.
            mScreenConfigsMap.put(mScreenConfigs[i].mName, mScreenConfigs[i]);
        }
    }

    /**
     * Process ad screens.
     *
     * @param context A context.
     */
    private void processScreens(Context context) {
        mScreensMap = new HashMap<String, Screen>();

        for (int i = 0; i < mScreens.length; i++) {
            // A missing or unknown config name falls back to "Default". If there is no "Default"
            // either, the screen gets a null config.
            ScreenConfig config = mScreenConfigsMap.get(mScreens[i].mConfig);
            if (config == null) {
                // set default config
                config = mScreenConfigsMap.get("Default");
            }
            mScreens[i].setScreenConfig(config);

            mScreensMap.put(mScreens[i].mName, mScreens[i]);
        }
    }

    /**
     * Read properties file.
     *
     * @param context Context
     * @param propsId Raw resource id of the properties file
     *
     * @return Properties
     */
    private Properties readProperties(Context context, int propsId) {
        InputStream inputStream = null;
        Properties prop = null;
        Resources resources = context.getResources();

        try {
            inputStream = resources.openRawResource(propsId);

            // load properties file
            prop = new Properties();
            prop.load(inputStream);
        } catch (Exception e) {
            // Any failure to open or parse the resource yields null, which processFormats treats
            // as keeping no formats.
            prop = null;
            LogHelper.e("tuneinadsdkv2",
                    "[AdConfig] Error reading properties file: " + e.getMessage(), e);
        } finally {
            if ((inputStream != null)) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    LogHelper.e("tuneinadsdkv2",
                            "[AdConfig] Error closing input stream for properties file: "
                                    + ex.getMessage(), ex);
                }
            }
        }

        return prop;
    }

    /**
     * Get Ad formats map.
     *
     * @return Map of Ad formats
     */
    public Map<String, Format> getFormats() {
        return mFormatsMap;
    }

    /**
     * Get screen config.
     *
     * @param screenName Name of screen
     *
     * @return ScreenConfig screen configuration for this screen
     */
    public ScreenConfig getScreenConfig(String screenName) {
        if (TextUtils.isEmpty(screenName)) {
            return null;
        }

        Screen screen = mScreensMap.get(screenName);
        if (screen == null) {
            // try to find config by default name
            return mScreenConfigsMap.get("Default");
        } else {
            return screen.getScreenConfig();
        }
    }

    /**
     * Load formats, screen configs and screens.
     *
     * @param context Context
     */
    public void process(Context context) {
        // Screen configs must be built before screens, because processScreens looks them up.
        processFormats(context);
        processScreenConfigs(context);
        processScreens(context);
    }
}
