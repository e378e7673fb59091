/*
 * Builds the leaf's ad once, from the given VAST 2 InLine element.
 */
package com.obleno.adinfo.vast.vast2;

import com.obleno.adinfo.AdInfoLeaf;

import org.w3c.dom.Element;

/**
 * A VAST 2 InLine ad.
 */
public class Vast2AdInfoLeaf extends AdInfoLeaf {

    public Vast2AdInfoLeaf(Element inline) {
        _ad = new Vast2InLineAd(inline);
    }
}
