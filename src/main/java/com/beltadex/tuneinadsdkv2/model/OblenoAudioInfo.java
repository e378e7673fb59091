package com.beltadex.tuneinadsdkv2.model;

/**
 * An audio ad loaded from Obleno: its audio url and Obleno targeting, on top of the ad info of the
 * network that loaded it.
 */
public class OblenoAudioInfo extends WrappedAdInfo {
    private String mAudioUrl;
    private String mOblenoContext;
    private String mTagsArray;
    private String mPlayerId;

    public OblenoAudioInfo(String uuid, String audioUrl, int durationSec, String oblenoContext, String tagsArray, String playerId) {
        mUUID = uuid;
        mAudioUrl = audioUrl;
        mDurationSec = durationSec;
        mOblenoContext = oblenoContext;
        mTagsArray = tagsArray;
        mPlayerId = playerId;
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
}
