package com.obleno.adinfo.vo;

/**
 * Media details of a companion creative.
 */
public class CompanionMediaInfo {
    public String creativeType;
}
