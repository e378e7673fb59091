/*
 * Turns one ad into a one-element list of AdSettings, copying its creatives, impressions, context,
 * trackers, ad system, extensions and errors. _ad must be set before ad_settings is called.
 * Nothing is cached, so each call rebuilds the list from the ad.
 */
package com.obleno.adinfo;

import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vo.AdSettings;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdInfoLeaf extends AdInfo {
    protected Ad _ad;

    public ArrayList<AdSettings> ad_settings(AdMatch am) {
        AdSettings s = new AdSettings();
        s.nonLinearCreativeInfos = this._ad.getNonLinearCreativeInfos(am);
        s.linearCreativeInfo = this._ad.getLinearCreativeInfo(am);
        s.impressions = this._ad.getImpressions();
        s.context = this._ad.getContext();
        s.etag_impressions = this._ad.getExternal_tag_impressions();
        s.adSystems.add(this._ad.getAdSystem());
        NodeList extensions = this._ad.getExtensions();
        // Only the character data of the first Extension element is kept; with no extensions, null
        // is passed to XmlUtil.
        s.extensions = XmlUtil.getCharacterDataFromElement(extensions == null ? null : (Element) extensions.item(0));
        s.errors = this._ad.getErrors();
        ArrayList<AdSettings> arr = new ArrayList();
        arr.add(s);
        return arr;
    }
}
