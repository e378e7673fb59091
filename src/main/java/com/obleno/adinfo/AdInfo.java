/*
 * Base node for parsed ad responses, plus the factory that builds the node tree from a response
 * root element. responseProtocol picks the protocol from the root tag name. factory then counts Ad
 * elements and, for VAST 2.0, makes a Vast2AdInfoComposite for each Wrapper ad and a
 * Vast2AdInfoLeaf for every other ad. Several ads are grouped under an AdInfoComposite. The
 * listener methods and ad_settings here only log errors, and the composite and leaf classes
 * override them.
 */
package com.obleno.adinfo;

import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vast.vast2.Vast2AdInfoComposite;
import com.obleno.adinfo.vast.vast2.Vast2AdInfoLeaf;
import com.obleno.adinfo.vo.AdSettings;
import com.obleno.adinfo.vo.Protocol;
import com.obleno.debug.Awp;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdInfo implements AdRequestListenerInterface {
    /**
     * Set by composites once their requests finish; AdInfoComposite reads it on its children to
     * decide when it is done.
     */
    protected boolean complete = false;
    /**
     * AdInfoComposite sets this to "composite"; it stays "" in this base.
     */
    public String type = "";

    public ArrayList<AdSettings> ad_settings(AdMatch am) {
        Awp.error("46 Override");
        return null;
    }

    public static AdInfo factory(Element vastXml) {
        AdInfo adInfo = null;
        Protocol protocol = responseProtocol(vastXml);
        // Only a VAST protocol builds anything; an OBLENO root returns null.
        if (protocol.getName().equalsIgnoreCase("VAST")) {
            int numberOfAds = vastXml.getElementsByTagName("Ad").getLength();
            Awp.debug("numberOfAds=" + numberOfAds);
            // With more than one ad the result is an AdInfoComposite even when the version is not
            // 2.0, in which case it comes back with no children, e.g. a template root holding two
            // ads.
            if (numberOfAds > 1) {
                AdInfoComposite adInfoComposite = new AdInfoComposite();
                adInfo = adInfoComposite;
                if (protocol.getVersion().equals("2.0")) {
                    NodeList adNodes = vastXml.getElementsByTagName("Ad");
                    for (int i = 0; i < adNodes.getLength(); i++) {
                        Element adVastXml = (Element) adNodes.item(i);
                        // An ad is treated as a wrapper only when childNodeIs answers "Wrapper";
                        // any other answer is parsed as InLine.
                        if (XmlUtil.childNodeIs(adVastXml, true, "Wrapper", "InLine").equalsIgnoreCase("Wrapper")) {
                            adInfoComposite.add(new Vast2AdInfoComposite(XmlUtil.getNodeXMLContent(adVastXml, "Wrapper", true)));
                        } else {
                            adInfoComposite.add(new Vast2AdInfoLeaf(XmlUtil.getNodeXMLContent(adVastXml, "InLine", true)));
                        }
                    }
                }
            } else if (numberOfAds <= 0) {
                Awp.error("No Ad tag found in the vast xml response!");
                return null;
            } else {
                // With exactly one ad, only version 2.0 assigns adInfo, so a single 1.1 ad returns
                // null.
                Element adXML = XmlUtil.getNodeXMLContent(vastXml, "Ad", true);
                Awp.debug("adXML=" + adXML);
                if (protocol.getVersion().equals("2.0")) {
                    if (XmlUtil.childNodeIs(adXML, true, "Wrapper", "InLine").equalsIgnoreCase("Wrapper")) {
                        Awp.debug("Wrapper ad");
                        adInfo = new Vast2AdInfoComposite(XmlUtil.getNodeXMLContent(adXML, "Wrapper", true));
                    } else {
                        Awp.debug("InLine ad");
                        try {
                            adInfo = new Vast2AdInfoLeaf(XmlUtil.getNodeXMLContent(adXML, "InLine", true));
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            }
        }
        return adInfo;
    }

    /**
     * Matching on the root tag name is case-insensitive. "template" is checked first, so a name
     * containing both words maps to 1.1. For example, "VAST" maps to 2.0 and "Response" maps to
     * OBLENO 1.6.
     */
    public static Protocol responseProtocol(Element vastXml) {
        if (vastXml.getTagName().toLowerCase().contains("template")) {
            return new Protocol("VAST", "1.1");
        }
        if (vastXml.getTagName().toLowerCase().contains("vast")) {
            return new Protocol("VAST", "2.0");
        }
        // Any other root name falls back to this protocol.
        return new Protocol("OBLENO", "1.6");
    }

    public void setListener(AdRequestListenerInterface listener) {
        Awp.error("Override 224");
    }

    public void adRequestCompleted() {
        Awp.error("Override 213");
    }

    public void adRequestError() {
        Awp.error("Override 219");
    }
}
