package com.beltadex.tuneinadsdkv2.model;

/**
 * An audio ad loaded from Obleno: its audio url and Obleno targeting, on top of the ad info of the
 * network that loaded it.
 */
public class OblenoAudioInfo implements IAdInfo {
    private IAdInfo mAdInfo;
    private String mAudioUrl;
    private String mUUID;
    private String mOblenoContext;
    private String mTagsArray;
    private String mPlayerId;
    private int mDurationSec;

    public OblenoAudioInfo(String uuid, String audioUrl, int durationSec, String oblenoContext, String tagsArray, String playerId) {
        mUUID = uuid;
        mAudioUrl = audioUrl;
        mDurationSec = durationSec;
        mOblenoContext = oblenoContext;
        mTagsArray = tagsArray;
        mPlayerId = playerId;
    }

    public void setAdInfo(IAdInfo adInfo) {
        mAdInfo = adInfo;
    }

    public String getAudioUrl() {
        return mAudioUrl;
    }

    public String getOblenoContext() {
        return mOblenoContext;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getTagsArray() {
        return mTagsArray;
    }

    @Override
    public String getUUID() {
        return mUUID;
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

    /**
     * The audio ad's length, when known: the provider refreshes after it and a companion stays up
     * that long.
     */
    @Override
    public int getRefreshRate() {
        return mDurationSec > 0 ? mDurationSec : mAdInfo.getRefreshRate();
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
