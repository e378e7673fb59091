package com.obleno.adinfo.filter.vo;

import java.util.ArrayList;

/**
 * What a player accepts from an ad, such as the media file protocols ("http://").
 */
public class AdMatch {
    public ArrayList protocol;
}
