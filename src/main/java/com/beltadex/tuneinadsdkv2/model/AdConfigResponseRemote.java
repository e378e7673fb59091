package com.beltadex.tuneinadsdkv2.model;

import com.google.gson.annotations.SerializedName;

/**
 * The ad config from the app config: the list of configs, either at the top or inside an
 * "adConfigResponse" object.
 */
public class AdConfigResponseRemote {
    @SerializedName("adConfigs")
    public AdConfig[] mAdConfigs;

    @SerializedName("adConfigResponse")
    public AdConfigResponse mAdConfigResponse;
}
