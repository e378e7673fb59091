/*
 * Wraps one ad's DOM element and turns its creatives into value objects for the player. The
 * constructor fixes the ad id. AdSystem and Extensions are read straight from the element, while
 * the creative lists, filled elsewhere, feed getLinearCreativeInfo and getNonLinearCreativeInfos.
 * In this base, several getters only log an error and return a placeholder: null, -1, "" or an
 * empty list.
 */
package com.obleno.adinfo;

import com.obleno.adinfo.filter.AdFilter;
import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vast.vast2.Vast2InLineAd;
import com.obleno.adinfo.vo.AdSystem;
import com.obleno.adinfo.vo.LinearCreativeInfo;
import com.obleno.adinfo.vo.MediaFile;
import com.obleno.adinfo.vo.NonLinearCreativeInfo;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.utils.Util;
import com.obleno.utils.XmlUtil;
import com.obleno.videocomponent.valueobject.PlayerInfo;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Ad {
    /**
     * Taken from the element's id attribute, or "-" when that attribute is missing or empty; it
     * stays null when the element is null.
     */
    protected String AdID;
    protected Element _adXml;
    protected String _context;
    protected ArrayList<Tracker> _errorTrackers;
    protected ArrayList<Tracker> _impressions;
    protected int _maxNonLinearDuration;
    protected ArrayList<Creative> _companionCreatives = new ArrayList();
    /**
     * getLinearCreativeInfo casts the first entry to LinearCreative, so entries here must be of
     * that type.
     */
    protected ArrayList<Creative> _linearCreatives = new ArrayList();
    /**
     * Entries are cast to NonLinearCreative when infos are built, so they must be of that type.
     */
    protected ArrayList<Creative> _nonLinearCreatives = new ArrayList();

    public Ad(Element adXml) {
        this._adXml = adXml;
        if (this._adXml != null) {
            String adId = this._adXml.getAttribute("id");
            // DOM getAttribute gives "" for an absent attribute, so both null and "" lead to the
            // "-" id.
            boolean isValid = (adId == null || adId.equals("")) ? false : true;
            if (isValid) {
                this.AdID = adId;
                return;
            } else {
                this.AdID = "-";
                return;
            }
        }
        // Reached only for a null element; AdID stays null, and the XML getters below need a
        // non-null element.
        Awp.error("adXml is null");
    }

    public ArrayList<Tracker> getImpressions() {
        // Logs an error but still returns _impressions, which is null unless something else
        // assigns it.
        Awp.error("229 Override! impressions has to be present");
        return this._impressions;
    }

    public ArrayList<Tracker> getErrors() {
        Awp.error("259 Override!");
        return null;
    }

    public ArrayList<Tracker> getExternal_tag_impressions() {
        Awp.debug2("External tag impression requested from an ad (VAST) which is not implementing it");
        return new ArrayList();
    }

    public String getContext() {
        Awp.error("286 Override!");
        return "";
    }

    public AdSystem getAdSystem() {
        // Returns null after logging when the AdSystem text is missing or empty; otherwise the
        // name is paired with the version attribute of the first AdSystem element, which is ""
        // when absent.
        String adSystem = XmlUtil.getNodeSimpleValue(this._adXml, "AdSystem", true);
        if (adSystem != null && Util.isNotEmptyText(adSystem)) {
            return new AdSystem(adSystem, ((Element) this._adXml.getElementsByTagName("AdSystem").item(0)).getAttribute("version"));
        }
        Awp.error("There is no AdSystem!");
        return null;
    }

    public NodeList getExtensions() {
        // Null when there is no Extensions element; otherwise only the Extension children of the
        // first Extensions element are returned.
        if (this._adXml.getElementsByTagName("Extensions") == null || this._adXml.getElementsByTagName("Extensions").getLength() <= 0) {
            return null;
        }
        return XmlUtil.getNodesXMLContent((Element) this._adXml.getElementsByTagName("Extensions").item(0), "Extension", true);
    }

    public String getWrapperUrl() {
        Awp.error("279 Override!");
        return null;
    }

    public String getErrorUrl() {
        Awp.error("265 Override!");
        return null;
    }

    public int getMaxNonLinearDuration() {
        Awp.error("252 Override! maxNonLinearDuration was requested from an ad which is not implementing it");
        // The -1 result fails the composite's > 0 test, so a merged maxNonLinearDuration ends up
        // -1 when neither side sets one.
        return -1;
    }

    public LinearCreativeInfo getLinearCreativeInfo(AdMatch am) {
        // With no linear creative the result is null, and the composite merge then skips its
        // linear step.
        if (this._linearCreatives.size() <= 0) {
            return null;
        }
        LinearCreativeInfo lcInfo = new LinearCreativeInfo();
        new AdFilter(am);
        // Only the first linear creative is used; any further ones are ignored.
        Creative creative = (Creative) this._linearCreatives.get(0);
        // Prefers the first entry of the media file list; the single getMediaFile value is used
        // only when that list is null or empty, and mediaFile stays unset if both are absent.
        if (((LinearCreative) creative).getMediaFiles() == null || ((LinearCreative) creative).getMediaFiles().size() <= 0) {
            if (((LinearCreative) creative).getMediaFile() != null) {
                lcInfo.mediaFile = ((LinearCreative) creative).getMediaFile();
            }
        } else {
            lcInfo.mediaFile = (MediaFile) ((LinearCreative) creative).getMediaFiles().get(0);
        }
        lcInfo.adParameters = ((LinearCreative) creative).getAdParameters();
        lcInfo.clickThrough = ((LinearCreative) creative).getClickThrough();
        lcInfo.clickTrackings = ((LinearCreative) creative).getClickTrackings();
        lcInfo.customClicks = ((LinearCreative) creative).getCustomClicks();
        lcInfo.duration = ((LinearCreative) creative).getDuration();
        lcInfo.sessionId = ((LinearCreative) creative).getSessionId();
        lcInfo.trackingEvents = ((LinearCreative) creative).getTrackingEvents();
        lcInfo.visitorCookie = ((LinearCreative) creative).getVisitor_cookie();
        lcInfo.zone = ((LinearCreative) creative).getZone();
        // Valid needs a media file with a non-null source, e.g. a list entry whose source is null
        // gives valid false even though mediaFile is set.
        lcInfo.valid = lcInfo.mediaFile != null && lcInfo.mediaFile.source != null;
        lcInfo.AdID = ((LinearCreative) creative).AdID;
        return lcInfo;
    }

    public ArrayList<NonLinearCreativeInfo> getNonLinearCreativeInfos(AdMatch am) {
        // Null when there are no non-linear creatives, which mergeToAdSettings checks before
        // looping.
        if (this._nonLinearCreatives.size() <= 0) {
            return null;
        }
        new AdFilter(am);
        ArrayList nonLinearCreativesFiltered = this._nonLinearCreatives;
        if (nonLinearCreativesFiltered.size() == 0) {
            int minDiffAt = 0;
            int minDiff = 100000;
            if (this instanceof Vast2InLineAd) {
                // pick the creative whose height is closest above a fifth of the player height
                for (int i = 0; i < this._nonLinearCreatives.size(); i++) {
                    int diff = ((NonLinearCreative) this._nonLinearCreatives.get(i)).getNonLinearMediaInfo().height - Math.round(PlayerInfo.height / 5);
                    if (diff < minDiff && diff > 0) {
                        minDiff = diff;
                        minDiffAt = i;
                    }
                }
            }
            nonLinearCreativesFiltered = new ArrayList();
            nonLinearCreativesFiltered.add(this._nonLinearCreatives.get(minDiffAt));
        }
        // Each creative in the list becomes one info object, copied field by field.
        ArrayList<NonLinearCreativeInfo> retVal = new ArrayList();
        for (int i = 0; i < nonLinearCreativesFiltered.size(); i++) {
            NonLinearCreativeInfo nlcInfo = new NonLinearCreativeInfo();
            nlcInfo.AdID = ((NonLinearCreative) nonLinearCreativesFiltered.get(i)).AdID;
            nlcInfo.adParameters = ((NonLinearCreative) nonLinearCreativesFiltered.get(i)).getAdParameters();
            nlcInfo.clickThrough = ((NonLinearCreative) nonLinearCreativesFiltered.get(i)).getClickThrough();
            nlcInfo.clickTrackings = ((NonLinearCreative) nonLinearCreativesFiltered.get(i)).getClickTrackings();
            nlcInfo.customClicks = ((NonLinearCreative) nonLinearCreativesFiltered.get(i)).getCustomClicks();
            nlcInfo.duration = ((NonLinearCreative) nonLinearCreativesFiltered.get(i)).getDuration();
            nlcInfo.sessionId = ((NonLinearCreative) nonLinearCreativesFiltered.get(i)).getSessionId();
            // Tracking events come from getCustomTrackingEvents, unlike the linear path, which
            // uses getTrackingEvents.
            nlcInfo.trackingEvents = ((NonLinearCreative) nonLinearCreativesFiltered.get(i)).getCustomTrackingEvents();
            nlcInfo.visitorCookie = ((NonLinearCreative) nonLinearCreativesFiltered.get(i)).getVisitor_cookie();
            nlcInfo.zone = ((NonLinearCreative) nonLinearCreativesFiltered.get(i)).getZone();
            nlcInfo.nonLinearMediaInfo = ((NonLinearCreative) nonLinearCreativesFiltered.get(i)).getNonLinearMediaInfo();
            nlcInfo.resource = ((NonLinearCreative) nonLinearCreativesFiltered.get(i)).getResource();
            nlcInfo.nonLinearType = ((NonLinearCreative) nonLinearCreativesFiltered.get(i))._nonLinearType;
            nlcInfo.nonLinearClickThrough = ((NonLinearCreative) nonLinearCreativesFiltered.get(i)).getNonLinearClickThrough();
            // Valid needs both a resource and media info; the composite merge also branches on
            // resource, treating an entry without one as tracking-only.
            nlcInfo.valid = ((NonLinearCreative) nonLinearCreativesFiltered.get(i)).getResource() != null && ((NonLinearCreative) nonLinearCreativesFiltered.get(i)).getNonLinearMediaInfo() != null;
            retVal.add(nlcInfo);
        }
        return retVal;
    }
}
