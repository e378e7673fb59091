package com.beltadex.tuneinadsdkv2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * An ad format of the config ("320x50", "300x250", "audio", "interstitial") and its networks.
 */
public class Format {

    /**
     * What happens to the format when its ad is closed or a preroll has played.
     */
    public static class Options {
        @SerializedName("disableOnClose")
        public boolean mDisableOnClose;

        @SerializedName("disableAfterPreroll")
        public boolean mDisableAfterPreroll;

        @SerializedName("reEnableAfterNumberOfRotations")
        public int mReEnableAfterNumberOfRotations;

        public int getReEnableAfterNumberOfRotations() {
            return mReEnableAfterNumberOfRotations;
        }
    }

    @SerializedName("name")
    public String mName;

    @SerializedName("networks")
    public Network[] mNetworks;

    @SerializedName("options")
    public Options mOptions;

    /**
     * Seconds; null when the config gives none.
     */
    @SerializedName("timeout")
    public Integer mTimeout;

    /**
     * Orders the networks by descending cpm.
     */
    public void sortNetworks() {
        Arrays.sort(mNetworks);
    }
}
