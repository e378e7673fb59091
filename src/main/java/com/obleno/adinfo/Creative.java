package com.obleno.adinfo;

import com.obleno.adinfo.vast.vast2.creative.Vast2Companion;
import com.obleno.adinfo.vast.vast2.creative.Vast2InlineLinear;
import com.obleno.adinfo.vast.vast2.creative.Vast2NonLinear;
import com.obleno.adinfo.vast.vast2.creative.Vast2WrapperLinear;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.tracker.vast.VastCustomTrackingEventTracker;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * This class corresponds to a "Creative" tag which has the information specific to
 * a creative and that is why it has the Ad parameters and also the specific tracking events like firstQuartile
 *
 */
public class Creative {
	
	public String id;
	public String sequence;
	public String AdID;
	
	protected ArrayList<String> _clickThrough;
	protected ArrayList<Tracker> _clickTrackings;
	protected ArrayList<Tracker> _customClicks;
	protected String _nonLinearType;	// This is only used for the Vast 2 nonLinear non video
	protected HashMap<String, Object> _trackingEvents;
	protected int _duration;	// This is added for two reasons: 1- to print error in case of not defined for inline creatives
	// 2- to check if defined for wrapper creative
	protected Element _adXml;
	protected Element extensions;
	protected String _companionAdType;

	
	/**
	 * Builds a non-wrapper creative, so a "vast1linear" type always yields a Vast2InlineLinear
	 * here.
	 */
	public static Creative vast2factory(Element adXml, String type, String AdID, Element extensions) {
		return vast2factory(adXml, type, AdID, extensions, false);
	}
	/**
	 * This is a factory to make two type of creative and they have to recognize this class while calling from another class (Ad for example)
	 * @param adXml
	 * @param type
	 * @param isWrapper
	 * @return
	 */
	public static Creative vast2factory(Element adXml, String type, String AdID, Element extensions, boolean isWrapper) {
		// Type names match case-insensitively. An unrecognised type returns null, and Vast2Ad adds
		// that null to its lists unchecked. A null type throws at equalsIgnoreCase.
		Creative creative = null;
		if(type.equalsIgnoreCase("vast1linear")) {
			if(!isWrapper) {
				creative = new Vast2InlineLinear(adXml, AdID, extensions);
			} else {
				creative = new Vast2WrapperLinear(adXml, AdID, extensions);
			}
		} else if(type.equalsIgnoreCase("vast2nonLinear")) {
			creative = new Vast2NonLinear(adXml, AdID, extensions);
		} else if(type.equalsIgnoreCase("vast2companion")) {
			creative = new Vast2Companion(adXml, AdID, extensions);
		}
		return creative;
		}

	
	/**
	 * Merges custom tracking URLs into the given map in place and returns that same map. Example:
	 * {"start":[t1]} plus custom {"start":["u1"],"click":["u2"]} gives {"start":[t1, custom(u1)],
	 * "click":[custom(u2)]}.
	 */
	protected HashMap<String, Object> addCustomTrackingEvents(
			HashMap<String, Object> trackingEvents) {
		HashMap<String, Object> trackEvents = trackingEvents;
		HashMap<String, Object> customTrckEvents = getCustomTrackingEvents();
		
		Awp.debug("trackingEvents=" + trackingEvents);	
		Awp.debug("customTrckEvents=" + customTrckEvents);

	
		if ( customTrckEvents != null  ) {							
				for (Map.Entry<String, Object> entry : customTrckEvents.entrySet()) {
					String key = entry.getKey().toLowerCase();
					if(trackEvents.get(key) == null) trackEvents.put(key, new ArrayList<Object>());	// It may be the custom tracking events which are not in the default tracking events
					
					// Both casts assume ArrayList values; any other value type throws
					// ClassCastException.
					ArrayList<Object> aru = (ArrayList<Object>) trackEvents.get(key);
					ArrayList<String> arr = (ArrayList<String>) entry.getValue();
					for(int i = 0; i < arr.size(); i++){
						aru.add(new VastCustomTrackingEventTracker(arr.get(i), null));
					}
				}				
		}
		Awp.debug("trackingEvents size=" +trackEvents.size() + " trackingEvents=" + trackEvents);	

		
		return trackEvents; 
	}
	
	public String getAdParameters() {
		String xml = XmlUtil.getNodeSimpleValue(_adXml, "AdParameters");
		return xml;
	}

	/**
	 * This must be always overridden for every class that extends VastCreative 
	 * Always consider that this clickThrough is defined for every creative but it *may be empty*.
	 * @return
	 */
	public ArrayList<String> getClickThrough() {
		Awp.error("82 Override");
		return null;
	}
	/**
	 * This must be always overridden for every class that extends VastCreative 
	 * 
	 * @return
	 */
	public ArrayList<Tracker> getClickTrackings() {
		Awp.error("88 Override");
		return null;
	}
	/**
	 * This is a customized method for the ClickTrackings which has some parameters in some cases
	 * @return
	 */
	public ArrayList<Tracker> getCustomClicks(){
		Awp.error("Custom clicks Override");
		return null;
	}
	/**
	 * This is because some creative may have no custom clicks tracking but some may have
	 * @return
	 */
	protected HashMap<String, Object> getCustomTrackingEvents(){
		Awp.info();
		
		// Collects every Tracking URL under the TrackingEvents of each CustomTracking extension,
		// keyed by its event attribute.
		ArrayList<Element> extensionCT = XmlUtil.getExtenstions(extensions, "CustomTracking");
		// The map exists only when at least one CustomTracking extension was found. The loop below
		// never runs without it, so the map is never used while null.
		HashMap<String, Object> trackingEvents = null;
		if(extensionCT.size() > 0) {
			trackingEvents = new HashMap<String, Object>();
		}
					
		for (Element customTrackingNode : extensionCT){
			NodeList trackingEvnts = customTrackingNode.getElementsByTagName("TrackingEvents");			
				if (trackingEvnts.getLength() > 0){					
					for (int q = 0; q < trackingEvnts.getLength(); q++){
						Element ev = (Element)trackingEvnts.item(q);
						// getElementsByTagName searches all descendants, not just direct children.
						NodeList trckEvents = ev.getElementsByTagName("Tracking");	
							for (int h = 0; h < trckEvents.getLength(); h++){
								// URLs for the same event from several extensions append to one
								// list in document order. A missing event attribute yields the key
								// "".
								if (trackingEvents.get( ((Element)trckEvents.item(h)).getAttribute("event")) == null) trackingEvents.put(((Element)trckEvents.item(h)).getAttribute("event"), new ArrayList<String>());
								((ArrayList<String>) trackingEvents.get(((Element)trckEvents.item(h)).getAttribute("event"))).add(XmlUtil.getCharacterDataFromElement((Element)trckEvents.item(h)));
								Awp.debug("~custom event: "+ ((Element)trckEvents.item(h)).getAttribute("event") + "->" + XmlUtil.getCharacterDataFromElement((Element)trckEvents.item(h)));
							}					
					}
				}
					
		}
		
		// Returns null only when there is no CustomTracking extension at all. Extensions without
		// any Tracking give an empty map.
		if( trackingEvents != null ) return trackingEvents;
		
		Awp.error("No Custom events for Custom Trackings");
		return null;
	
	}
	
	/**
	 * Always consider that this Duration is defined. 
	 * @return
	 */
	public int getDuration() {
		Awp.error("Non obleno non linear is checking for this");
		return -1;
	}

	/**
	 * This is NONADSWIZZ and will return null.
	 * @return
	 */
	public String getSessionId() {
		
				Awp.debug2("Non obleno creative was asked for sessionId");

			
		return null;
	}

	/**
	 * This must be overridden; the base implementation returns null.
	 * @return
	 */
	public HashMap<String, Object> getTrackingEvents() {
		Awp.error("Tracking events Override");
		return null;
	}

	/**
	 * This is NONADSWIZZ and will return null.
	 * @return
	 */
	public String getVisitor_cookie() {
		
				Awp.debug2("Non obleno creative vas asked for visitor cookie!");

		return null;
	}
	/**
	 * This is NONADSWIZZ and will return null.
	 * @return
	 */
	public String getZone() {
		Awp.debug2("Non obleno creative was asked for zone");
		return null;
	}

	/**
	 * Stores the given map as is; later changes by the caller are visible here.
	 */
	public void setTrackingEvents(HashMap<String, Object> trackEvents) {
		this._trackingEvents = trackEvents;
		
	}



}
