package com.obleno.adinfo.vast.vast2;

import com.obleno.adinfo.Creative;
import com.obleno.debug.Awp;
import com.obleno.tracker.vast.VastErrorTracker;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Vast2WrapperAd extends Vast2Ad {

	public Vast2WrapperAd(Element wrapper) {
		super(wrapper, true);
	}

	
    /**
     * Unlike the inline ad, the tracker gets a third argument of true. The return type is a raw
     * ArrayList.
     */
    @SuppressWarnings("unchecked")
    @Override
	public ArrayList getErrors() {
		if (_errorTrackers == null) {

			_errorTrackers = new ArrayList<>();

			String errorText = XmlUtil.getNodeSimpleValue(_adXml, "Error");
			if (errorText != null && !errorText.equals("") )
				_errorTrackers.add(new VastErrorTracker(errorText,"",true));
		}
		return _errorTrackers;

	}

	/**
	 * A NonLinearAds tag of a wrapper may hold either NonLinear creatives or TrackingEvents, but not both.
	 * Each NonLinear child becomes a creative; without NonLinear children the NonLinearAds tag itself is used as the creative.
	 */
	@Override
	protected void nonLinearFactory(Element nonLinear) {
		
		NodeList nonLinearNodes = nonLinear.getElementsByTagName("NonLinear");

		NodeList trackingEvents = nonLinear.getElementsByTagName("TrackingEvents");
		
		// When both are present, nothing is added for this NonLinearAds tag.
		if(nonLinearNodes.getLength() > 0 && trackingEvents.getLength() > 0) {
			Awp.error("Cannot have tracking events and nonLinear creative under the same NonLinearAds tag!");
		}else if(nonLinearNodes.getLength() > 0) {
				for(int i = 0; i < nonLinearNodes.getLength(); i++) {
					_nonLinearCreatives.add( Creative.vast2factory((Element)nonLinearNodes.item(i), "vast2nonLinear",this.AdID, (Element) _adXml.getElementsByTagName("Extensions").item(0)) );
				}
		}else{
			_nonLinearCreatives.add(Creative.vast2factory(nonLinear, "vast2nonLinear",this.AdID, (Element) _adXml.getElementsByTagName("Extensions").item(0)));
		}
	}
	
	/**
	 * The maxNonLinearDuration is read from the AdServer extension of the wrapper xml.
	 */
	@Override
	public int getMaxNonLinearDuration() {
		
		if (_maxNonLinearDuration == 0) {
		
				if (_adXml.getElementsByTagName("Extensions") != null
						&& _adXml.getElementsByTagName("Extensions").getLength() > 0) {
					
					NodeList extensions = XmlUtil.getNodesXMLContent((Element)_adXml.getElementsByTagName("Extensions").item(0),"Extension",true);
					if(extensions != null){
						
						for(int i = 0; i < extensions.getLength(); i++){
							Element extensionNode = (Element) extensions.item(i);

							if(extensionNode.getAttribute("type").equalsIgnoreCase("AdServer")){
								// The loop does not stop at a match, so the last AdServer
								// extension sets the value. Each extension of another type logs an
								// error.
								_maxNonLinearDuration = XmlUtil.getInt( XmlUtil.getNodeSimpleValue(extensionNode, "MaxNonLinearDuration") );
								
							}else{
									Awp.error("No AdServer typed Extension tag was found!");
							}
						}						
					}else{
							Awp.error("No Extension tags were found!");
					}
					
				} else {
					Awp.error("No Extenstions tag!");
					// -1 marks a wrapper without an Extensions tag.
					_maxNonLinearDuration = -1;
				}
		}
		return _maxNonLinearDuration;

	}
	
	/**
	 * This is the last part of a wrapper ad that and it has to be found
	 * @return 
	 * 	the string of the url of the child ad
	 */
	@Override
	public String getWrapperUrl() {
		return XmlUtil.getNodeSimpleValue(_adXml, "VASTAdTagURI", true);
	}	
}
