package com.obleno.adinfo.filter;

import com.obleno.adinfo.filter.vo.AdMatch;

/**
 * Picks the creatives and media files that match an AdMatch.
 */
public class AdFilter {
    private AdMatch mAdMatch;

    public AdFilter(AdMatch adMatch) {
        mAdMatch = adMatch;
    }
}
