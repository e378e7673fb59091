package com.obleno.adinfo.vast.vast2;

import com.obleno.adinfo.AdInfoComposite;

import org.w3c.dom.Element;

/**
 * A VAST 2 Wrapper ad: its wrapped response is loaded from the VASTAdTagURI.
 */
public class Vast2AdInfoComposite extends AdInfoComposite {

    public Vast2AdInfoComposite(Element wrapper) {
        createAdRequest(new Vast2WrapperAd(wrapper));
    }
}
