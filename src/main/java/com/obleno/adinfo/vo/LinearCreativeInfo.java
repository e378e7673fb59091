package com.obleno.adinfo.vo;

/**
 * What a linear creative gives the player: the media file, its duration, clicks and trackers.
 */
public class LinearCreativeInfo extends CreativeInfo {
    public MediaFile mediaFile;
}
