package com.obleno.adinfo;

import com.obleno.adinfo.vo.NonLinearMediaInfo;

/**
 * A creative shown beside the content (a banner or overlay), with its resource and click-through.
 */
public class NonLinearCreative extends Creative {

    public String getNonLinearClickThrough() {
        return null;
    }

    public NonLinearMediaInfo getNonLinearMediaInfo() {
        return null;
    }

    public String getResource() {
        return null;
    }
}
