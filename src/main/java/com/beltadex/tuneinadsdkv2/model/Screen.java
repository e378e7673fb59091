package com.beltadex.tuneinadsdkv2.model;

import com.google.gson.annotations.SerializedName;

/**
 * A screen of the app by name, with the name of its screen config.
 */
public class Screen {
    @SerializedName("name")
    public String mName;

    @SerializedName("config")
    public String mConfig;

    private ScreenConfig mScreenConfig;

    public ScreenConfig getScreenConfig() {
        return mScreenConfig;
    }

    public void setScreenConfig(ScreenConfig screenConfig) {
        mScreenConfig = screenConfig;
    }
}
