/*
 * Wraps a VAST 2 nonlinear element as a NonLinearCreative. For a NonLinear element, the
 * constructor takes the first present resource among StaticResource, IFrameResource and
 * HTMLResource and keeps its text and kind; other elements get no resource. Layout attributes are
 * copied into a NonLinearMediaInfo on first request. Tracking events are built once and cached.
 */
package com.obleno.adinfo.vast.vast2.creative;

import com.obleno.adinfo.NonLinearCreative;
import com.obleno.adinfo.vast.vast2.Vast2Ad;
import com.obleno.adinfo.vo.NonLinearMediaInfo;
import com.obleno.utils.Util;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class Vast2NonLinear extends NonLinearCreative{
	
	
	private String _resource;
	
	private NonLinearMediaInfo _nonLinearMediaInfo;
	

	public Vast2NonLinear(Element subChildXML, String ad_id, Element extensions){
		
		_adXml = subChildXML;
		 this.AdID = ad_id;
		 this.extensions = extensions;
		 String nodeName;
		
		 // getLocalName is null for elements built without namespace support, so such elements
		 // skip resource detection.
		 if(subChildXML.getLocalName() != null && subChildXML.getLocalName().equalsIgnoreCase("NonLinear")){
				 
			 ArrayList<String> nodeTypesArray = new ArrayList<String> ();
		     nodeTypesArray.add("StaticResource");
			 nodeTypesArray.add("IFrameResource");
			 nodeTypesArray.add("HTMLResource"); 
			 
			 for(int i=0;i<nodeTypesArray.size();i++){
										
				nodeName = nodeTypesArray.get(i);
				this._resource = XmlUtil.getNodeSimpleValue(this._adXml, nodeName);
				// Only null counts as missing here; unlike the companion check, an empty string
				// still selects that resource type.
				if(this._resource != null){
									    
					this._nonLinearType = nodeName;	
					
					if(nodeName == "StaticResource"){
						this._nonLinearMediaInfo = new NonLinearMediaInfo();
						// creativeType is set before getNonLinearMediaInfo runs; that method fills
						// the other fields into this same object and leaves this value in place.
						this._nonLinearMediaInfo.creativeType = XmlUtil.checkForAttribute((Element)this._adXml.getElementsByTagName("StaticResource").item(0), "creativeType", true);
					}
									    
					break;
				}
									    
			}
		 }
		 
		// These overwrite the ad_id argument with the AdID attribute of the element two levels up.
		this.AdID = XmlUtil.checkForAttribute((Element)subChildXML.getParentNode().getParentNode(), "AdID");
		this.sequence = XmlUtil.checkForAttribute((Element)subChildXML.getParentNode().getParentNode(), "sequence");
		this.id = XmlUtil.checkForAttribute((Element)subChildXML.getParentNode().getParentNode(), "id");	
		 
	}
		
		
	@Override
	public String getNonLinearClickThrough(){
		// This is not cached, so the XML is read again on every call.
		return XmlUtil.getNodeSimpleValue(this._adXml, "NonLinearClickThrough");
	}	
		
		
    @Override
	public NonLinearMediaInfo getNonLinearMediaInfo(){
				
		if(this._nonLinearMediaInfo == null){
			this._nonLinearMediaInfo = new NonLinearMediaInfo();
		}
			
		// The filled flag makes the fill run once per instance, whether the object was created
		// here or in the constructor.
		if(!(this._nonLinearMediaInfo.filled)){
						
			this._nonLinearMediaInfo.apiFramework = XmlUtil.checkForAttribute(this._adXml, "apiFramework");
			this._nonLinearMediaInfo.width = XmlUtil.getInt(XmlUtil.checkForAttribute(this._adXml, "width", true));
			this._nonLinearMediaInfo.height = XmlUtil.getInt(XmlUtil.checkForAttribute(this._adXml, "height", true));
						
			String maintainAspectRatioValue = XmlUtil.checkForAttribute(this._adXml, "maintainAspectRatio");
		    boolean maintainAspectRatio;
				    
			// Anything but the exact text "false", including an absent attribute, yields true;
			// scalable below follows the same rule.
			maintainAspectRatio = !"false".equals(maintainAspectRatioValue);
				    
			this._nonLinearMediaInfo.maintainAspectRatio = maintainAspectRatio;
		
			String scalableValue = XmlUtil.checkForAttribute(this._adXml, "scalable");
		    boolean scalable;
				    
			scalable = !"false".equals(scalableValue);
				    
			this._nonLinearMediaInfo.scalable = scalable;
		    
		    this._nonLinearMediaInfo.expandedHeight = XmlUtil.getInt(XmlUtil.checkForAttribute(this._adXml, "expandedHeight"));
		    this._nonLinearMediaInfo.expandedWidth = XmlUtil.getInt(XmlUtil.checkForAttribute(this._adXml, "expandedWidth"));
		    
		    // minSuggestedDuration goes through the same time conversion as a linear Duration.
		    this._nonLinearMediaInfo.minSuggestedDuration = Util.toSeconds(XmlUtil.checkForAttribute(this._adXml, "minSuggestedDuration")); 
						
			this._nonLinearMediaInfo.id = XmlUtil.checkForAttribute(this._adXml, "id");
			
			this._nonLinearMediaInfo.filled = true;
			
		} 	
		return this._nonLinearMediaInfo; 
				
	}
	
	
	@Override
	public String getResource(){
		return this._resource;
	}
	
	@Override
	public HashMap<String, Object> getTrackingEvents(){
        if(this._trackingEvents == null){
            this._trackingEvents = Vast2Ad.getTrackingEvents(this._adXml);
            this._trackingEvents = this.addCustomTrackingEvents(this._trackingEvents);
        }
        return this._trackingEvents;
    }

}
