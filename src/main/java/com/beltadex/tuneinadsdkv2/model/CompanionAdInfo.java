package com.beltadex.tuneinadsdkv2.model;

/**
 * A display ad that goes with an audio ad: its companion type (1 or 2 Obleno, 3 Abacast), what
 * the audio ad says about it, and the ad info of the network chosen to show it.
 */
public class CompanionAdInfo implements IAdInfo {
    private final int mCompanionType;
    private IAdInfo mAdInfo;
    private String mUUID;
    private String mDependsOn;
    private String mDisplayUrl;
    private int mDurationSec;
    private String mOblenoContext;
    private String mOblenoTagsArray;
    private String mOblenoPlayerId;
    private String mOblenoLotameAudiences;

    public CompanionAdInfo(int companionType) {
        mCompanionType = companionType;
    }

    public int getCompanionType() {
        return mCompanionType;
    }

    public void setAdInfo(IAdInfo adInfo) {
        mAdInfo = adInfo;
    }

    public void setDependsOn(String dependsOn) {
        mDependsOn = dependsOn;
    }

    public String getDisplayUrl() {
        return mDisplayUrl;
    }

    public void setDisplayUrl(String displayUrl) {
        mDisplayUrl = displayUrl;
    }

    public void setDurationSec(int durationSec) {
        mDurationSec = durationSec;
    }

    public void setOblenoContext(String oblenoContext) {
        mOblenoContext = oblenoContext;
    }

    public void setOblenoLotameAudiences(String oblenoLotameAudiences) {
        mOblenoLotameAudiences = oblenoLotameAudiences;
    }

    public void setOblenoPlayerId(String oblenoPlayerId) {
        mOblenoPlayerId = oblenoPlayerId;
    }

    public void setOblenoTagsArray(String oblenoTagsArray) {
        mOblenoTagsArray = oblenoTagsArray;
    }

    public void setUUID(String uuid) {
        mUUID = uuid;
    }

    @Override
    public String getDependsOn() {
        return mDependsOn;
    }

    @Override
    public String getUUID() {
        return mUUID;
    }

    /**
     * The companion stays up as long as its audio ad plays, when that is known.
     */
    @Override
    public int getRefreshRate() {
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
