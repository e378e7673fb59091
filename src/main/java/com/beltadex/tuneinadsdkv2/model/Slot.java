package com.beltadex.tuneinadsdkv2.model;

import com.google.gson.annotations.SerializedName;

/**
 * A place for ads on a screen ("banner", "preroll"), with the names of the formats it takes.
 */
public class Slot {
    @SerializedName("name")
    public String mName;

    @SerializedName("formats")
    public String[] mFormats;
}
