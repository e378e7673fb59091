/*
 * Represents the Linear element of a VAST 2 wrapper ad, which contributes only tracking. It
 * supplies click-tracking URLs from VideoClicks and tracking events, both cached after first use.
 * The click-through and custom-click lists are always empty but never null.
 */
package com.obleno.adinfo.vast.vast2.creative;

import com.obleno.adinfo.LinearCreative;
import com.obleno.adinfo.vast.vast2.Vast2Ad;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.tracker.vast.VastClickTracker;
import com.obleno.utils.Util;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Vast2WrapperLinear extends LinearCreative{
	

	/**
	 * Unlike the inline linear, no sequence is read from the parent element.
	 */
	public Vast2WrapperLinear(Element linearXML, String ad_id, Element extensions){
		this._adXml = linearXML;
		this.extensions = extensions;
		this.AdID = ad_id;
	}
	
	//wrappers carry no clickthrough url
	@Override
	public ArrayList<String> getClickThrough(){
	    if(this._clickThrough == null){
	        this._clickThrough = new ArrayList<String>();
	    }
		return this._clickThrough;
	}
	@Override
	public ArrayList<Tracker> getClickTrackings(){
       // The list is cached even when it is empty, so a wrapper without VideoClicks is not
       // searched again.
       if ( this._clickTrackings == null) {
            this._clickTrackings = new ArrayList<Tracker>();
            
	        Element videoClicks = XmlUtil.getNodeXMLContent( this._adXml, "VideoClicks");
	        if (videoClicks != null) {
	            NodeList vcClickTracking = XmlUtil.getNodesXMLContent(videoClicks, "ClickTracking");
	            if (vcClickTracking!=null) {
	                for (int x=0;x<vcClickTracking.getLength();x++) {
	                    Element currentClickTracking = (Element) vcClickTracking.item(x);
	                    
	                    // Blank ClickTracking entries are logged and left out; each kept tracker
	                    // takes the element's id attribute, which is empty when absent.
	                    if(Util.isNotEmptyText(XmlUtil.getCharacterDataFromElement(currentClickTracking))){
	                        this._clickTrackings.add(new VastClickTracker(XmlUtil.getCharacterDataFromElement(currentClickTracking), currentClickTracking.getAttribute("id")));
	                    } else {
	                        Awp.error("No url for clicktracking");
	                    }
	                }
	            }
	        }
        }
        return this._clickTrackings;
    }
	
	@Override
	public ArrayList<Tracker> getCustomClicks(){

    	// Wrappers supply no custom clicks here; the empty list is kept so callers never see null.
    	if(this._customClicks == null){
        	this._customClicks = new ArrayList<Tracker>();
		}				
			
		return this._customClicks;
	}	
	
	@Override
	public HashMap<String, Object> getTrackingEvents(){
	    // Vast2Ad.getTrackingEvents reads this wrapper's own tracking events, and the base class
	    // then adds the custom ones, only once.
	    if(this._trackingEvents == null){
	        this._trackingEvents = Vast2Ad.getTrackingEvents(this._adXml);
	        this._trackingEvents = this.addCustomTrackingEvents(this._trackingEvents);
	        
	        
	    }
	    return this._trackingEvents;
	}

}
