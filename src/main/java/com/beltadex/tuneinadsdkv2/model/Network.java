/*
 * Describes one ad network entry of a format, filled by Gson from the JSON keys named on each
 * field. AdInfo copies these values into a request candidate, and compareTo orders networks so the
 * highest CPM comes first.
 */
package com.beltadex.tuneinadsdkv2.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Ad network object.
 *
 */
public class Network implements Comparable<Network> {

    @SerializedName("adProvider")
    public String mAdProvider;

    @SerializedName("adUnitId")
    public String mAdUnitId;

    @SerializedName("applyFalseImpressionFix")
    public boolean mApplyFalseImpressionFix;

    @SerializedName("cpm")
    public int mCpm;

    /**
     * For a companion network, this names the network it follows; AdRanker inserts the companion
     * right after the ad whose name matches.
     */
    @SerializedName("dependsOn")
    public String mDependsOn;

    @SerializedName("hasCompanion")
    public boolean mHasCompanion;

    @SerializedName("host")
    public String mHost;

    @SerializedName("isCompanion")
    public boolean mIsCompanion;

    @SerializedName("name")
    public String mName;

    @SerializedName("orientation")
    public String mOrientation;

    @SerializedName("refreshRate")
    public int mRefreshRate;

    @SerializedName("reportError")
    public boolean mReportError;

    @SerializedName("reportImpression")
    public boolean mReportImpression;

    @SerializedName("reportRequest")
    public boolean mReportRequest;

    @SerializedName("suppressDuplicateImpressionReports")
    public boolean mSuppressDuplicateImpressionReports;

    /**
     * Nullable so an absent timeout differs from zero, in which case AdInfo uses the format
     * timeout instead.
     */
    @Nullable
    @SerializedName("timeout")
    public Integer mTimeout;

    @SerializedName("zoneId")
    public String mZoneId;

    @Override
    public int compareTo(Network network) {
        return network.mCpm - mCpm;
    }
}
