package com.obleno.adinfo.vo;

/**
 * What a non-linear creative gives the player: its resource, media info, clicks and trackers.
 */
public class NonLinearCreativeInfo extends CreativeInfo {
    public NonLinearMediaInfo nonLinearMediaInfo;
    public String resource;
    public String nonLinearType;
    public String nonLinearClickThrough;
}
