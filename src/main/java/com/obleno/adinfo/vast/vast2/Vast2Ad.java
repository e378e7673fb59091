package com.obleno.adinfo.vast.vast2;

import com.obleno.adinfo.Ad;
import com.obleno.adinfo.Creative;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.tracker.vast.VastImpressionTracker;
import com.obleno.tracker.vast.VastTrackingEventTracker;
import com.obleno.utils.Util;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is the superclass of every kind of Vast2 ad that's why it has the necessary tools for two other kinds.
 * 
 */
public class Vast2Ad extends Ad{
	public Vast2Ad(Element ad) {
		this(ad,false);
	}
	/**
	 * isWrapper only reaches the linear creative factory; non-linear creatives go through the
	 * subclass nonLinearFactory.
	 */
	public Vast2Ad(Element ad,boolean isWrapper) {
		super(ad);
		
		Element creativesNode = XmlUtil.getNodeXMLContent(_adXml,"Creatives",true);
		if(creativesNode != null) {

			NodeList creatives = XmlUtil.getNodesXMLContent(creativesNode,"Creative",true);
			for(int c = 0; c < creatives.getLength(); c++) {
				Element creative = (Element)creatives.item(c);
				// Only Linear and NonLinearAds are built. CompanionAds, although checked for,
				// lands in the unsupported branch and is only logged.
				String childrenTypes = XmlUtil.childNodeIs(creative,true,"Linear","NonLinearAds","CompanionAds");
				//Check if it's Linear type
				if(childrenTypes.equalsIgnoreCase("Linear")) {
					Element linear = XmlUtil.getNodeXMLContent(creative,"Linear");
					if(linear != null)
					_linearCreatives.add( Creative.vast2factory(linear, "vast1linear", this.AdID, (Element) _adXml.getElementsByTagName("Extensions").item(0), isWrapper) );
				//else check if it's NonLinear type
				}else if(childrenTypes.equalsIgnoreCase("NonLinearAds")) {
					Element nonLinear = XmlUtil.getNodeXMLContent(creative,"NonLinearAds");
					if(nonLinear != null)
					nonLinearFactory(nonLinear);
				//any other type is not supported
				}else{
					Awp.error("This type of creative is not accepted: ["+childrenTypes+"]");
				}
			}
		}else{
			Awp.error("There is no creative in the inline ad!");
		}
	}
	
	/**
	 * This is the tracking events' manager for now which presents the requirements for the Vast2Ad
	 * @param creative
	 * 	the creative node
	 * @return
	 * 	dictionary that connects the events to the url(s)
	 */
	public static HashMap<String, Object> getTrackingEvents(Element creative) {
		// Always returns a non-null map, empty when there are no TrackingEvents or Tracking tags.
		// Keys are lowercased, e.g. "firstQuartile" becomes "firstquartile".
		Element trackingEvents = XmlUtil.getNodeXMLContent(creative,"TrackingEvents");
		
		HashMap<String, Object> trackEvents = new HashMap<String, Object>();
		if ( trackingEvents != null ) {
			NodeList trackingEvnts = trackingEvents.getElementsByTagName("Tracking");
			if(trackingEvnts.getLength() > 0) {
				for(int i = 0; i < trackingEvnts.getLength(); i++) {
					Element trackingEvent = (Element) trackingEvnts.item(i);
					// getAttribute returns "" for a missing attribute, so the empty check covers
					// missing event names.
					String evKey = trackingEvent.getAttribute("event").toLowerCase();
					if(evKey != null && !evKey.equals("")) {
						// The key gets a list before the URL check, so an event can map to an
						// empty list.
						if (trackEvents.get(evKey) == null) trackEvents.put(evKey, new ArrayList<Object>());
						if(Util.isNotEmptyText(XmlUtil.getCharacterDataFromElement(trackingEvent)))
							((ArrayList<Object>) trackEvents.get(evKey)).add( new VastTrackingEventTracker(XmlUtil.getCharacterDataFromElement(trackingEvent),null) );
					}else {
						Awp.error(XmlUtil.ERROR_MUSTHAVE_THEATTR+"NodeName: Tracking -> attribute: event");
					}
				}
			}else{
				Awp.info("No Tracking tag in the TrackingEvents! Empty dictionary will be provided.");
			}
		}else{
			Awp.info("No TrackingEvents tag! Empty dictionary will be provided.");
		}
		return trackEvents; 
	}
	
	@Override
	public ArrayList<Tracker> getImpressions() {
		Awp.info();
		// Built once and cached; later calls return the same list, even when it is empty.
		if(_impressions == null) {
			_impressions = new ArrayList<Tracker>();
			ArrayList<String> xmlImpressions = XmlUtil.getNodesSimpleContent(_adXml,"Impression",true);
			if(xmlImpressions != null && xmlImpressions.size() > 0) {
				for(int i = 0; i < xmlImpressions.size(); i++) {
					_impressions.add( new VastImpressionTracker(xmlImpressions.get(i),"") );
				}
			}else{
				Awp.error("There is no Impression!");
			}
		}
		return _impressions;
	}

	/**
	 * This is for NonLinear creatives and it needs to see what are the tags it can have.(TrackingEvents, NonLinear, Nothing)
	 * @param nNode
	 */
	protected void nonLinearFactory(Element nNode) {
		Awp.error("133 Override");
	}
	
}
