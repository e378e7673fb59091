/*
 * Combines ads that arrive in steps. A wrapper ad's content must be fetched from another URL; a
 * container holds every ad of a multi-ad response. For a wrapper, createAdRequest stores the ad
 * and an AdRequest that reports back here. load then fetches the wrapper URL, and
 * adRequestCompleted adds the result as a child and notifies the parent. A container starts each
 * composite child's request and completes once none is pending. ad_settings then flattens the
 * children's settings, merging the wrapper ad's data into each.
 */
package com.obleno.adinfo;

import com.obleno.adinfo.adrequest.AdRequest;
import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vo.AdSettings;
import com.obleno.adinfo.vo.LinearCreativeInfo;
import com.obleno.adinfo.vo.NonLinearCreativeInfo;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdInfoComposite extends AdInfo implements AdRequestListenerInterface {
    /**
     * Filled on the first ad_settings call; later calls return it whatever AdMatch they pass.
     */
    private ArrayList _adSettings;
    /**
     * Set only by createAdRequest; when non-null, each child setting is merged with this ad's
     * data.
     */
    protected Ad _ad;
    public AdRequest adRequest;
    private int _vastType = 0;
    protected ArrayList<AdInfo> children = new ArrayList();
    public String errorUrl;
    private AdRequestListenerInterface _listener;
    public String wrapperUrl;

    public AdInfoComposite() {
        this.type = "composite";
    }

    private AdSettings mergeToAdSettings(AdSettings adSettings, AdMatch am) {
        AdSettings adSettingsMerged = new AdSettings();
        // This ad's impressions come first, then the child's, joined by safeConcat.
        adSettingsMerged.impressions = Util.safeConcat(this._ad.getImpressions(), adSettings.impressions);
        adSettingsMerged.etag_impressions = Util.safeConcat(this._ad.getExternal_tag_impressions(), adSettings.etag_impressions);
        ArrayList put = new ArrayList();
        put.add(this._ad.getAdSystem());
        // The child's ad systems come first and this ad's system is appended after them.
        adSettingsMerged.adSystems = Util.safeConcat(adSettings.adSystems, put);
        if (this._ad.getExtensions() != null) {
            // Extension text is joined by string concatenation: the child's text, then this
            // NodeList's toString.
            adSettingsMerged.extensions = adSettings.extensions + this._ad.getExtensions().toString();
        } else {
            adSettingsMerged.extensions = adSettings.extensions;
        }
        if (this._ad.getErrors() != null) {
            // Each of this ad's error trackers has its trackCounter raised: by one when the child
            // is an "empty" leaf or has no errors, otherwise by the first child error's counter,
            // e.g. 0 with a child counter of 2 becomes 2.
            for (int j = 0; j < this._ad.getErrors().size(); j++) {
                if (adSettings.leafType.equalsIgnoreCase("empty") || adSettings.errors.size() <= 0) {
                    ((Tracker) this._ad.getErrors().get(j)).trackCounter++;
                } else {
                    Tracker tracker = (Tracker) this._ad.getErrors().get(j);
                    tracker.trackCounter = tracker.trackCounter + ((Tracker) adSettings.errors.get(0)).trackCounter;
                }
            }
            // A new list holds the child's errors, then this ad's, so the child's own list is left
            // as it was.
            adSettingsMerged.errors = new ArrayList(adSettings.errors);
            adSettingsMerged.errors.addAll(this._ad.getErrors());
        } else {
            adSettingsMerged.errors = adSettings.errors;
        }
        LinearCreativeInfo lcInfo = this._ad.getLinearCreativeInfo(am);
        // This ad's linear clicks and tracking events are appended into the child's info object,
        // which is changed in place and then reused as the merged result.
        if (!(adSettings.linearCreativeInfo == null || lcInfo == null)) {
            adSettings.linearCreativeInfo.clickThrough.addAll(lcInfo.clickThrough);
            adSettings.linearCreativeInfo.clickTrackings.addAll(lcInfo.clickTrackings);
            adSettings.linearCreativeInfo.customClicks.addAll(lcInfo.customClicks);
            adSettings.linearCreativeInfo.trackingEvents = mergeTrackingEvents(lcInfo.trackingEvents, adSettings.linearCreativeInfo.trackingEvents);
        }
        ArrayList<NonLinearCreativeInfo> nonLinearCreativeInfos = this._ad.getNonLinearCreativeInfos(am);
        if (nonLinearCreativeInfos != null) {
            for (NonLinearCreativeInfo currentNonLinearCreativeInfo : nonLinearCreativeInfos) {
                if (currentNonLinearCreativeInfo.resource == null) {
                    // without a resource only the tracking events are merged into the existing creatives
                    if (adSettings.nonLinearCreativeInfos != null) {
                        Iterator it = adSettings.nonLinearCreativeInfos.iterator();
                        while (it.hasNext()) {
                            NonLinearCreativeInfo currentNlc = (NonLinearCreativeInfo) it.next();
                            currentNlc.trackingEvents = mergeTrackingEvents(currentNonLinearCreativeInfo.trackingEvents, currentNlc.trackingEvents);
                        }
                    }
                } else {
                    // A creative with a resource is added as a new entry to the child's own list,
                    // which the merged settings share.
                    adSettings.nonLinearCreativeInfos.add(currentNonLinearCreativeInfo);
                }
            }
        }
        adSettingsMerged.linearCreativeInfo = adSettings.linearCreativeInfo;
        adSettingsMerged.nonLinearCreativeInfos = adSettings.nonLinearCreativeInfos;
        adSettingsMerged.protocol = adSettings.protocol;
        // A child duration above 0 wins; otherwise this ad's value is used, which the base Ad
        // gives as -1.
        if (adSettings.maxNonLinearDuration > 0) {
            adSettingsMerged.maxNonLinearDuration = adSettings.maxNonLinearDuration;
        } else {
            adSettingsMerged.maxNonLinearDuration = this._ad.getMaxNonLinearDuration();
        }
        adSettingsMerged.leafType = adSettings.leafType;
        adSettingsMerged.context = adSettings.context;
        adSettingsMerged.alentyData = adSettings.alentyData;
        return adSettingsMerged;
    }

    /**
     * For keys in both maps, the wrapper's list is appended onto the ad's own list object, which
     * is then stored; keys found in only one map are copied by reference. E.g. ad {start:[a]} and
     * wrapper {start:[b], complete:[c]} give {start:[a,b], complete:[c]}, and the ad's start list
     * now also holds b.
     */
    private HashMap<String, Object> mergeTrackingEvents(HashMap<String, Object> adTrackingEvents, HashMap<String, Object> wrapperAdSettingsTrackingEvents) {
        HashMap<String, Object> mergedTrackingEvents = new HashMap();
        for (Map.Entry<String, Object> entry : adTrackingEvents.entrySet()) {
            if (wrapperAdSettingsTrackingEvents.get(entry.getKey()) != null) {
                ((ArrayList) entry.getValue()).addAll((ArrayList) wrapperAdSettingsTrackingEvents.get(entry.getKey()));
                mergedTrackingEvents.put(entry.getKey(), entry.getValue());
            } else {
                mergedTrackingEvents.put(entry.getKey(), adTrackingEvents.get(entry.getKey()));
            }
        }
        for (Map.Entry<String, Object> wrapperEntry : wrapperAdSettingsTrackingEvents.entrySet()) {
            // Keys missing from the merged map, or mapped to null there, are filled from the
            // wrapper.
            if (mergedTrackingEvents.get(wrapperEntry.getKey()) == null) {
                mergedTrackingEvents.put(wrapperEntry.getKey(), wrapperAdSettingsTrackingEvents.get(wrapperEntry.getKey()));
            }
        }
        return mergedTrackingEvents;
    }

    public void add(AdInfo adInfo) {
        // Null children are dropped, so a null AdInfo from the request adds nothing.
        if (adInfo != null) {
            this.children.add(adInfo);
        }
    }

    protected void createAdRequest(Ad ad) {
        this._ad = ad;
        // Both URLs are read from the ad once here; load uses wrapperUrl.
        this.wrapperUrl = ad.getWrapperUrl();
        this.errorUrl = ad.getErrorUrl();
        this.adRequest = new AdRequest();
        this.adRequest.setListener(this);
    }

    public void load() {
        Awp.error("AdInfoComposite load111");
        // A wrapper loads its own URL and finishes through the adRequestCompleted callback.
        if (this.adRequest != null) {
            Awp.debug("have adRequest wrapperUrl=" + this.wrapperUrl);
            this.adRequest.load(this.wrapperUrl);
            return;
        }
        Awp.error("before multiple111");
        Awp.debug("multiple children length=" + this.children.size());
        // Container path: each composite child is started with this object as its listener; leaves
        // need no load.
        for (int i = 0; i < this.children.size(); i++) {
            if (this.children.get(i) instanceof AdInfoComposite) {
                Awp.error("AdInfoComposite");
                AdInfoComposite multiple = (AdInfoComposite) this.children.get(i);
                multiple.setListener(this);
                multiple.adRequest.load(multiple.wrapperUrl);
            }
        }
        // Called right away so a container with no pending composite children completes at once;
        // otherwise each child's completion calls back here, and the last one completes it.
        adRequestCompleted();
    }

    public ArrayList<AdSettings> ad_settings(AdMatch am) {
        if (this._adSettings == null) {
            this._adSettings = new ArrayList();
            Iterator it = this.children.iterator();
            while (it.hasNext()) {
                // Each child must return a non-null list from ad_settings; the base AdInfo returns
                // null.
                Iterator it2 = ((AdInfo) it.next()).ad_settings(am).iterator();
                while (it2.hasNext()) {
                    AdSettings s = (AdSettings) it2.next();
                    if (this._ad != null) {
                        this._adSettings.add(mergeToAdSettings(s, am));
                    } else {
                        this._adSettings.add(s);
                    }
                }
            }
        }
        return this._adSettings;
    }

    public void setListener(AdRequestListenerInterface listener) {
        this._listener = listener;
    }

    public void adRequestCompleted() {
        Awp.error("adRequestCompleted111");
        // Container path: completeStatus becomes true while any composite child still has complete
        // false, and then nothing is reported yet.
        if (this.adRequest == null) {
            Awp.error("adrequest null");
            boolean completeStatus = false;
            for (int i = 0; i < this.children.size(); i++) {
                if ((this.children.get(i) instanceof AdInfoComposite) && !((AdInfoComposite) this.children.get(i)).complete) {
                    completeStatus = true;
                }
            }
            if (!completeStatus) {
                this.complete = true;
                this._listener.adRequestCompleted();
                return;
            }
            return;
        }
        Awp.error("adRequest exists");
        // Wrapper path: the fetched AdInfo becomes a child, so ad_settings sees it from then on.
        add(this.adRequest.getAdInfo());
        this.complete = true;
        if (this._listener != null) {
            this._listener.adRequestCompleted();
        }
    }

    public void adRequestError() {
        // Errors are passed up unchanged, and complete is not set.
        if (this._listener != null) {
            this._listener.adRequestError();
        }
    }
}
