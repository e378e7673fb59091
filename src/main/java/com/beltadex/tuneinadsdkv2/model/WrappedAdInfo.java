/*
 * Decorates another IAdInfo: the uuid and refresh rate come from this object, while every other
 * getter and setRequestTimestamp pass straight to the wrapped ad info. The wrapped ad info is
 * supplied through setAdInfo, which must run before any delegated call, since mAdInfo starts null
 * and nothing here checks it. Subclasses fill mUUID and mDurationSec. getRefreshRate prefers the
 * duration and falls back to the wrapped rate only when the duration is not positive.
 */
package com.beltadex.tuneinadsdkv2.model;

/**
 * Base of the ad infos that sit on top of the ad info of a network: they have their own uuid and
 * length, and read the rest from the wrapped ad info.
 */
public abstract class WrappedAdInfo implements IAdInfo {
    /**
     * Set only by setAdInfo; it is the target of every delegating method below.
     */
    private IAdInfo mAdInfo;
    protected String mUUID;
    /**
     * Length in seconds; 0 (the field default) or less means unknown, so the wrapped refresh rate
     * is used.
     */
    protected int mDurationSec;

    public void setAdInfo(IAdInfo adInfo) {
        mAdInfo = adInfo;
    }

    @Override
    public String getUUID() {
        return mUUID;
    }

    /**
     * The audio ad's length, when known: the provider refreshes after it and a companion stays up
     * that long.
     */
    @Override
    public int getRefreshRate() {
        // Example: a duration of 30 returns 30 whatever the wrapped rate is; a duration of 0
        // returns mAdInfo's rate, e.g. 60.
        return mDurationSec > 0 ? mDurationSec : mAdInfo.getRefreshRate();
    }

    @Override
    public String getAdProvider() {
        return mAdInfo.getAdProvider();
    }

    @Override
    public String getAdUnitId() {
        return mAdInfo.getAdUnitId();
    }

    @Override
    public int getCampaignId() {
        return mAdInfo.getCampaignId();
    }

    @Override
    public int getCpm() {
        return mAdInfo.getCpm();
    }

    @Override
    public String getDependsOn() {
        return mAdInfo.getDependsOn();
    }

    @Override
    public String getFormat() {
        return mAdInfo.getFormat();
    }

    @Override
    public Format.Options getFormatOptions() {
        return mAdInfo.getFormatOptions();
    }

    @Override
    public String getHost() {
        return mAdInfo.getHost();
    }

    @Override
    public String getName() {
        return mAdInfo.getName();
    }

    @Override
    public long getRequestTimestamp() {
        return mAdInfo.getRequestTimestamp();
    }

    @Override
    public String getSlot() {
        return mAdInfo.getSlot();
    }

    @Override
    public Integer getTimeout() {
        return mAdInfo.getTimeout();
    }

    @Override
    public String getZoneId() {
        return mAdInfo.getZoneId();
    }

    @Override
    public boolean hasCompanion() {
        return mAdInfo.hasCompanion();
    }

    @Override
    public boolean isInstream() {
        return mAdInfo.isInstream();
    }

    @Override
    public void setRequestTimestamp(long timestamp) {
        // The write goes to the wrapped ad info, so getRequestTimestamp on this object reads the
        // value back from there.
        mAdInfo.setRequestTimestamp(timestamp);
    }

    @Override
    public boolean shouldApplyFalseImpressionFix() {
        return mAdInfo.shouldApplyFalseImpressionFix();
    }

    @Override
    public boolean shouldReportError() {
        return mAdInfo.shouldReportError();
    }

    @Override
    public boolean shouldReportImpression() {
        return mAdInfo.shouldReportImpression();
    }

    @Override
    public boolean shouldReportRequest() {
        return mAdInfo.shouldReportRequest();
    }

    @Override
    public boolean shouldSuppressDuplicateImpressionReports() {
        return mAdInfo.shouldSuppressDuplicateImpressionReports();
    }

    @Override
    public String toLabelString() {
        return mAdInfo.toLabelString();
    }
}
