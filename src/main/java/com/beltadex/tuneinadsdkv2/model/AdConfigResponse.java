package com.beltadex.tuneinadsdkv2.model;

import com.google.gson.annotations.SerializedName;

/**
 * The bundled ad config file: a list of configs, of which the first is used.
 */
public class AdConfigResponse {
    @SerializedName("adConfigs")
    public AdConfig[] mAdConfigs;
}
