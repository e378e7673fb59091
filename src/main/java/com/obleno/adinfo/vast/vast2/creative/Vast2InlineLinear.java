/*
 * Exposes a VAST 2 inline Linear element to the player as a LinearCreative. Most getters read
 * their part of the XML on the first call, cache the result in a base-class field and return that
 * same object afterwards. Click data comes from the VideoClicks child and media from MediaFiles.
 * Tracking events come from Vast2Ad plus the custom events the base class adds. Only sequence is
 * read eagerly, from the parent element.
 */
package com.obleno.adinfo.vast.vast2.creative;

import com.obleno.adinfo.LinearCreative;
import com.obleno.adinfo.vast.vast2.Vast2Ad;
import com.obleno.adinfo.vo.MediaFile;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.tracker.vast.VastClickTracker;
import com.obleno.tracker.vast.VastCustomClickTracker;
import com.obleno.utils.Util;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Vast2InlineLinear extends LinearCreative{

	private ArrayList<MediaFile> _mediaFilesArray;
	

	private MediaFile _mediaFile;

	public Vast2InlineLinear(Element linearXML, String ad_id, Element extensions){
		this._adXml = linearXML;
		this.AdID = ad_id;
		this.extensions = extensions;
		// sequence is taken from the enclosing element, not from Linear itself.
		this.sequence = XmlUtil.checkForAttribute((Element)linearXML.getParentNode(), "sequence");
	}
	
	
	@Override
	public ArrayList<String> getClickThrough(){

		// The list is created even when VideoClicks is absent, so callers get an empty list rather
		// than null and the lookup is not repeated.
		if(this._clickThrough == null){
			Element videoClicks = XmlUtil.getNodeXMLContent(this._adXml, "VideoClicks");
    		this._clickThrough = new ArrayList<String>();
				if(videoClicks != null){
					String clickThrough = XmlUtil.getNodeSimpleValue(videoClicks, "ClickThrough");
				
					// The list holds at most one URL; a missing or empty ClickThrough leaves it
					// empty and only logs an error.
					if((clickThrough != null) && !clickThrough.equals("")){
						this._clickThrough.add(clickThrough);
					}else{
						Awp.error("No url for clickThrough!");
					}	
				}
		
		}
		
		return this._clickThrough;
	}
	
	@Override
	public ArrayList<Tracker> getClickTrackings(){
       if(this._clickTrackings == null){
           this._clickTrackings = new ArrayList<Tracker>();
           
           Element videoClicks = XmlUtil.getNodeXMLContent(this._adXml, "VideoClicks");
           if(videoClicks != null){
               NodeList vcClickTracking = XmlUtil.getNodesXMLContent(videoClicks, "ClickTracking");
               if(vcClickTracking != null){
                   for (int x=0;x<vcClickTracking.getLength();x++){
                
                       Element currentClickTracking = (Element)vcClickTracking.item(x);
                       
                       String clickTrackingUrl = XmlUtil.getCharacterDataFromElement(currentClickTracking);
                       if(clickTrackingUrl != null && Util.isNotEmptyText(clickTrackingUrl)){
                           // Per DOM, getAttribute yields an empty string when the ClickTracking
                           // has no id attribute.
                           this._clickTrackings.add(new VastClickTracker(clickTrackingUrl, currentClickTracking.getAttribute("id")));
                       }else{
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
	    Awp.info();
	   if(this._customClicks == null){
		   Element videoClicks = XmlUtil.getNodeXMLContent(this._adXml, "VideoClicks");
		   this._customClicks = new ArrayList<Tracker>();
			if(videoClicks != null){
				
			    NodeList vcCustomClick = XmlUtil.getNodesXMLContent(videoClicks, "CustomClick");
			    if(vcCustomClick != null){
			    	for (int x=0;x<vcCustomClick.getLength();x++){
		            
			    		Element currentCustomClickTracking = (Element)vcCustomClick.item(x);
					
			    		// Entries with blank text are logged and dropped; the rest keep their
			    		// order from the XML.
			    		if(Util.isNotEmptyText(XmlUtil.getCharacterDataFromElement(currentCustomClickTracking))){
					
			    			this._customClicks.add(new VastCustomClickTracker(XmlUtil.getCharacterDataFromElement(currentCustomClickTracking), currentCustomClickTracking.getAttribute("id")));
			    		}else{
			    		    Awp.error("No url for customClick");
			    		}
					    
					
			    	}	
			    }
			}		
			
	   }  
       // Logs the list on every call, including calls that return the cached list.
       Awp.debug("customClicks="+this._customClicks);
	   return this._customClicks;
	}			
	
	
	@Override
	public int getDuration(){
		
		// Zero marks a duration that has not been read yet. A Duration that converts to zero or
		// less is therefore re-read and logged again on every call.
		if(this._duration == 0){
			
			String dur = XmlUtil.getNodeSimpleValue(this._adXml, "Duration", true);	
			this._duration = Util.toSeconds(dur);	
			if(this._duration <= 0){
				Awp.error("Invalid duration!");
			}
		}
		
		return this._duration;
	}
	
	
	@Override
	public MediaFile getMediaFile(){
		
		return this._mediaFile;
	}
	
	
	@Override
	public ArrayList<MediaFile> getMediaFiles(){
		
		if(this._mediaFilesArray == null){
		
		    this._mediaFilesArray = new ArrayList<MediaFile>();	
		
			Element videMediaFiles = XmlUtil.getNodeXMLContent(_adXml, "MediaFiles");
			if(videMediaFiles != null){
				// getElementsByTagName matches MediaFile at any depth below MediaFiles, in
				// document order.
				NodeList mediaFileList = videMediaFiles.getElementsByTagName("MediaFile");
				if(mediaFileList.getLength() > 0){
					

					for (int x=0;x<mediaFileList.getLength();x++){

    					if (mediaFileList.item(x).getNodeType() == Node.ELEMENT_NODE){

    						Element currentMediaFile = (Element) mediaFileList.item(x);
    	     										
    						MediaFile m = new MediaFile();
    												
    						m.source = XmlUtil.getCharacterDataFromElement(currentMediaFile);
    													
    						Awp.debug(m.source);
    													
    						// A MediaFile with no URL is skipped entirely, so the list can hold
    						// fewer entries than the XML.
    						if(m.source == null || !Util.isNotEmptyText(m.source)){
    							Awp.error("Mediafile's URL is empty");
    							continue;
    						}
    						
    													
    						m.type = XmlUtil.checkForAttribute(currentMediaFile, "type", true);
    						m.width = XmlUtil.getInt(XmlUtil.checkForAttribute(currentMediaFile, "width", true));
    						m.height = XmlUtil.getInt(XmlUtil.checkForAttribute(currentMediaFile, "height", true));
    						m.delivery = XmlUtil.checkForAttribute(currentMediaFile, "delivery", true);
    													
    						int bitrate = XmlUtil.getInt(XmlUtil.checkForAttribute(currentMediaFile, "bitrate", false));
    						m.bitrate = bitrate;
    													
    						m.apiFramework = XmlUtil.checkForAttribute(currentMediaFile, "apiFramework");
    													
    						String maintainAspectRatioValue = XmlUtil.checkForAttribute(currentMediaFile, "maintainAspectRatio");
    						boolean maintainAspectRatio;
    													
    						// This defaults to true: an absent attribute gives null and "FALSE"
    						// differs by case, so only the exact text "false" turns it off;
    						// scalable below follows the same rule.
    						maintainAspectRatio = !"false".equals(maintainAspectRatioValue);
    													
    						m.maintainAspectRatio = maintainAspectRatio;
    													
    						String scalableValue = XmlUtil.checkForAttribute(currentMediaFile, "scalable");
    						boolean scalable;
    													
    						scalable = !"false".equals(scalableValue);
    													
    						m.scalable = scalable;
    													
    						m.id = XmlUtil.checkForAttribute(currentMediaFile, "id");
    													
    						// getMediaFilesArray returns the list created above, so this appends
    						// to the cached result.
    						this.getMediaFilesArray().add(m);
    													
    					}
					}
				} 
			}
		}
		return this._mediaFilesArray;
	}
	
	/**
	 * Returns the raw field, which is null until getMediaFiles has run once.
	 */
	public ArrayList<MediaFile> getMediaFilesArray(){
	    return this._mediaFilesArray;
	}
	
	@Override
	public HashMap<String, Object> getTrackingEvents(){
	    // Cached after the first call, so the custom events are added only once.
	    if(this._trackingEvents == null){
	        this._trackingEvents = Vast2Ad.getTrackingEvents(this._adXml);
	        this._trackingEvents = this.addCustomTrackingEvents(this._trackingEvents);
	    }
	    return this._trackingEvents;
	}


  
}
