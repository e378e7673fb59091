/*
 * Wraps one VAST 2 companion element as a Creative. The constructor picks the first non-empty
 * resource among StaticResource, IFrameResource and HTMLResource and records its kind. For a
 * static resource it also reads the creativeType into a CompanionMediaInfo. Identifiers then come
 * from the attributes of the element two levels up, and tracking events are built on first request
 * and cached.
 */
package com.obleno.adinfo.vast.vast2.creative;

import com.obleno.adinfo.Creative;
import com.obleno.adinfo.vast.vast2.Vast2Ad;
import com.obleno.adinfo.vo.CompanionMediaInfo;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class Vast2Companion extends Creative{
	
	
	private String _resource;
	
	private CompanionMediaInfo _companionMediaInfo;

	
	public Vast2Companion(Element adXml, String adID, Element extensions){
		

		_adXml = adXml;
		this.AdID = adID;
		this.extensions = extensions;
	 
		
		 // The order sets the priority: when both StaticResource and HTMLResource hold text,
		 // StaticResource wins because the loop breaks on the first match.
		 ArrayList<String> nodeTypesArray = new ArrayList<String> ();
	     nodeTypesArray.add("StaticResource");
		 nodeTypesArray.add("IFrameResource");
		 nodeTypesArray.add("HTMLResource");
		 
		 for(int i=0;i<nodeTypesArray.size();i++){
									
			String nodeName = nodeTypesArray.get(i);
			this._resource = XmlUtil.getNodeSimpleValue(this._adXml, nodeName);
			if((XmlUtil.getNodeSimpleValue(this._adXml, nodeName) != null) && !(XmlUtil.getNodeSimpleValue(this._adXml, nodeName).equals(""))){
				 
			    this._companionAdType = nodeName;	
			    
			    if(nodeName == "StaticResource"){
			    	
					this._companionMediaInfo = new CompanionMediaInfo();
					this._companionMediaInfo.creativeType = XmlUtil.checkForAttribute((Element)this._adXml.getElementsByTagName("StaticResource").item(0), "creativeType", true);
				}	    
				
				break;
			}
								    
		 }
		 
		 // The adID given to the constructor is overwritten here by the AdID attribute of the
		 // grandparent element.
		 this.AdID = XmlUtil.checkForAttribute((Element)adXml.getParentNode().getParentNode(), "AdID");
		 this.sequence = XmlUtil.checkForAttribute((Element)adXml.getParentNode().getParentNode(), "sequence");
		 this.id = XmlUtil.checkForAttribute((Element)adXml.getParentNode().getParentNode(), "id");
		
	}


	@Override
	public HashMap<String, Object> getTrackingEvents(){
	   // Built once; later calls return the same map, so custom events are not added twice.
	   if(this._trackingEvents == null){
		   
	       this._trackingEvents = Vast2Ad.getTrackingEvents(this._adXml);
	       
	       this._trackingEvents = this.addCustomTrackingEvents(this._trackingEvents);
	       
	   }
	   return this._trackingEvents;
	}

}
