package com.beltadex.tuneinadsdkv2.model;

/**
 * A display ad that goes with an audio ad: its companion type (1 or 2 Obleno, 3 Abacast), what
 * the audio ad says about it, and the ad info of the network chosen to show it.
 */
public class CompanionAdInfo extends WrappedAdInfo {
    private final int mCompanionType;
    private String mDependsOn;
    private String mDisplayUrl;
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
}
