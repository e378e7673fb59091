/*
 * Holds one ad request candidate, built either by copying a slot name, a format's name, options
 * and timeout plus one network's settings, or from just a provider and a format. AdRanker creates
 * one per kept network, sorts them with compareTo so the highest CPM comes first, and places
 * companions by matching getDependsOn against getName. Callers read the copied values through the
 * IAdInfo getters. After construction only the request timestamp and the companion flag can
 * change.
 */
package com.beltadex.tuneinadsdkv2.model;

import android.text.TextUtils;

/**
 * Object that describes an ad request.
 *
 */
public class AdInfo implements IAdInfo, Comparable<AdInfo> {
    private String mAdProvider;

    private String mAdUnitId;

    private boolean mApplyFalseImpressionFix;

    /**
     * Copied from the network's CPM and used as the sort key in compareTo.
     */
    private int mCpm;

    private String mDependsOn;

    private String mFormat;

    private Format.Options mFormatOptions;

    /**
     * Both timeouts are nullable Integers so getTimeout can tell an unset value from zero and fall
     * back from the network timeout to the format timeout.
     */
    private Integer mFormatTimeout;

    private boolean mHasCompanion;

    private String mHost;

    /**
     * Set from the network or by setIsCompanion; within this class it is only read by toString.
     */
    private boolean mIsCompanion;

    private String mName;

    private Integer mNetworkTimeout;

    private String mOrientation;

    private int mRefreshRate;

    private boolean mReportError;

    private boolean mReportImpression;

    private boolean mReportRequest;

    /**
     * Stays zero until setRequestTimestamp is called.
     */
    private long mRequestTimestamp;

    private String mSlot;

    private boolean mSuppressDuplicateImpressionReports;

    private String mZoneId;

    /**
     * Constructor.
     *
     * @param slot    Ad slot
     * @param format  Ad format
     * @param network Ad network
     */
    public AdInfo(Slot slot, Format format, Network network) {
        // A null slot, which AdRanker passes when no slots are configured, becomes an empty name,
        // and toLabelString later replaces it with slot_ plus the format name. The format and
        // network are dereferenced, so they must not be null.
        mSlot = slot != null ? slot.mName : "";
        mFormat = format.mName;
        mFormatOptions = format.mOptions;
        mFormatTimeout = format.mTimeout;

        mOrientation = network.mOrientation;
        mName = network.mName;
        mAdProvider = network.mAdProvider;
        mHost = network.mHost;
        mAdUnitId = network.mAdUnitId;
        mZoneId = network.mZoneId;
        mCpm = network.mCpm;
        mRefreshRate = network.mRefreshRate;
        mDependsOn = network.mDependsOn;
        mIsCompanion = network.mIsCompanion;
        mHasCompanion = network.mHasCompanion;
        mReportRequest = network.mReportRequest;
        mReportError = network.mReportError;
        mApplyFalseImpressionFix = network.mApplyFalseImpressionFix;
        mSuppressDuplicateImpressionReports = network.mSuppressDuplicateImpressionReports;
        mNetworkTimeout = network.mTimeout;
        mReportImpression = network.mReportImpression;
    }

    /**
     * Constructor.
     *
     * @param adProvider Ad provider
     * @param format     Ad format
     */
    public AdInfo(String adProvider, String format) {
        // Only provider and format are set and every other field keeps its default, so getTimeout
        // returns null, getCpm returns zero and the names and IDs are null.
        mAdProvider = adProvider;
        mFormat = format;
    }

    @Override
    public int compareTo(AdInfo another) {
        // Higher CPM sorts first: with this CPM at 3 and the other's at 5 the result is 2, so
        // Arrays.sort places the other ad ahead.
        return another.mCpm - mCpm;
    }

    @Override
    public String getAdProvider() {
        return mAdProvider;
    }

    @Override
    public String getAdUnitId() {
        return mAdUnitId;
    }

    @Override
    public int getCampaignId() {
        // Always zero; no campaign value is stored in this class.
        return 0;
    }

    @Override
    public int getCpm() {
        return mCpm;
    }

    @Override
    public String getDependsOn() {
        return mDependsOn;
    }

    @Override
    public String getFormat() {
        return mFormat;
    }

    @Override
    public Format.Options getFormatOptions() {
        return mFormatOptions;
    }

    @Override
    public String getHost() {
        return mHost;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getRefreshRate() {
        return mRefreshRate;
    }

    @Override
    public long getRequestTimestamp() {
        return mRequestTimestamp;
    }

    @Override
    public String getSlot() {
        return mSlot;
    }

    @Override
    public Integer getTimeout() {
        // The network timeout wins over the format timeout: a null network timeout with a format
        // timeout of 10 gives 10, a network timeout of 5 with a format timeout of 10 gives 5, and
        // both null gives null.
        if (mNetworkTimeout != null) {
            return mNetworkTimeout;
        }
        if (mFormatTimeout != null) {
            return mFormatTimeout;
        }
        return null;
    }

    @Override
    public String getUUID() {
        // No UUID is stored, so this always returns null.
        return null;
    }

    @Override
    public String getZoneId() {
        return mZoneId;
    }

    @Override
    public boolean hasCompanion() {
        return mHasCompanion;
    }

    @Override
    public boolean isInstream() {
        // Instream is decided by the provider name alone, matched exactly and case-sensitively
        // against two fixed values.
        return "abacast".equals(mAdProvider)
                || "obleno_instream".equals(mAdProvider);
    }

    /**
     * Indicates if specified adInfo is similar to this one.
     *
     * @param adInfo Ad information.
     *
     * @return true if similar
     */
    public boolean isSameAs(IAdInfo adInfo) {
        // Compares format and provider only, ignoring slot, network name and CPM. A null argument,
        // or one with an empty format or provider, never counts as the same.
        return adInfo != null
                && !TextUtils.isEmpty(adInfo.getFormat())
                && !TextUtils.isEmpty(adInfo.getAdProvider())
                && adInfo.getFormat().equals(getFormat())
                && adInfo.getAdProvider().equals(getAdProvider());
    }

    /**
     * Set companion indicator.
     *
     * @param isCompanion Companion or not
     */
    public void setIsCompanion(boolean isCompanion) {
        mIsCompanion = isCompanion;
    }

    @Override
    public void setRequestTimestamp(long timestamp) {
        mRequestTimestamp = timestamp;
    }

    @Override
    public boolean shouldApplyFalseImpressionFix() {
        return mApplyFalseImpressionFix;
    }

    @Override
    public boolean shouldReportError() {
        return mReportError;
    }

    @Override
    public boolean shouldReportImpression() {
        return mReportImpression;
    }

    @Override
    public boolean shouldReportRequest() {
        return mReportRequest;
    }

    @Override
    public boolean shouldSuppressDuplicateImpressionReports() {
        return mSuppressDuplicateImpressionReports;
    }

    @Override
    public String toLabelString() {
        StringBuilder builder = new StringBuilder();

        builder.append(getAdProvider());
        builder.append(",");
        // An empty slot falls back to slot_ plus the format, so provider p, no slot and format f
        // yields p,slot_f,f.
        builder.append(!TextUtils.isEmpty(getSlot()) ? getSlot() : "slot_" + getFormat());
        builder.append(",");
        builder.append(getFormat());

        return builder.toString();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("slot="
                + mSlot + ";");
        builder.append("format="
                + mFormat + ";");
        builder.append("formatOptions="
                + mFormatOptions + ";");
        builder.append("formatTimeout="
                + mFormatTimeout + ";");
        builder.append("network="
                + mAdProvider + ";");
        // Orientation is written only when set, unlike the other fields, which print even when
        // null.
        if (!TextUtils.isEmpty(mOrientation)) {
            builder.append("orientation="
                    + mOrientation + ";");
        }
        builder.append("name="
                + mName + ";");
        builder.append("host="
                + mHost + ";");
        builder.append("adUnitId="
                + mAdUnitId + ";");
        builder.append("zoneId="
                + mZoneId + ";");
        builder.append("refreshRate="
                + mRefreshRate + ";");
        builder.append("cpm="
                + mCpm + ";");
        builder.append("dependsOn="
                + mDependsOn + ";");
        builder.append("isCompanion="
                + mIsCompanion + ";");
        builder.append("hasCompanion="
                + mHasCompanion + ";");
        builder.append("reportRequest="
                + mReportRequest + ";");
        builder.append("reportError="
                + mReportError + ";");
        builder.append("applyFalseImpressionFix="
                + mApplyFalseImpressionFix + ";");
        builder.append("suppressDuplicateImpressionReports="
                + mSuppressDuplicateImpressionReports + ";");
        builder.append("networkTimeout="
                + mNetworkTimeout + ";");
        builder.append("reportImpression="
                + mReportImpression);
        builder.append("}");
        return builder.toString();
    }
}
