package com.obleno.adinfo.vast.vast2;

import com.obleno.adinfo.Creative;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.tracker.vast.VastErrorTracker;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Vast2InLineAd extends Vast2Ad {
	

	
	/**
	 * This is the constructor of the class and it sends the inlinead node to the parent (Vast2Ad) and waits for the parameters.
	 * @param inline_ad
	 */
	public Vast2InLineAd(Element inline_ad) {
		
		super(inline_ad);
		
	}

	/**
	 * As the context is found here, we have not created the complexity of the Ad structure in each level. That's why it's checked in this way.
	 */
	@Override
	public String getContext() {

		// Cached after the first call. Starting from "" makes a search that finds nothing still
		// return an empty string.
		if (_context == null) {
			_context = "";

			if (_adXml.getElementsByTagName("Extensions") != null
					&& _adXml.getElementsByTagName("Extensions").getLength() > 0) {
				
				NodeList  extensions = XmlUtil.getNodesXMLContent((Element)_adXml.getElementsByTagName("Extensions").item(0),"Extension",true);
				
				if(extensions != null){					
					
						for (int i = 0; i < extensions.getLength(); i++) {
							
								Element extensionNode = (Element) extensions.item(i);
									
								
								// The type matches case-insensitively. The first AdServer
								// extension with a non-null AdContext wins. The error is logged
								// for each extension of another type.
								if(extensionNode.getAttribute("type").equalsIgnoreCase("AdServer")){
									String adContext = XmlUtil.getNodeSimpleValue(extensionNode,"AdContext");
									// let's return a value. It may be empty if during looping, Adserver tag doesn't exist which will be tested!
									if(adContext != null) return _context = adContext;									
								}
								
														
							else{
								Awp.error("No Adserver tag or attribute was found for the context");

							}	
						}						
					
				}else{
					Awp.error("No extensions were found!");

				}			
				
			}else{
				Awp.error("No Extensions tag!");
				_context = "";
			}
		}
		return _context;

	}
	
    @Override
	public ArrayList<Tracker> getErrors() {
		// Built once; holds at most one tracker, from the Error value, and stays empty when that
		// text is missing or empty.
		if (_errorTrackers == null) {

			_errorTrackers = new ArrayList<Tracker>();

			String errorText = XmlUtil.getNodeSimpleValue(_adXml, "Error");
			if (errorText != null && !errorText.equals("") )
				_errorTrackers.add(new VastErrorTracker(errorText,""));
		}
		return _errorTrackers;

	}
    
	/**
	 * In the case of an inline ad there has to be a Non Linear creative
	 * @param nonLinear
	 */
	@Override
	protected void nonLinearFactory(Element nonLinear) {
		// Each NonLinear descendant becomes its own creative. Without any, no creative is added
		// and only an error is logged.
		NodeList nonLinearNodes = nonLinear.getElementsByTagName("NonLinear");
		if(nonLinearNodes.getLength() > 0) {
			for(int i = 0; i < nonLinearNodes.getLength(); i++) {
				_nonLinearCreatives.add( Creative.vast2factory((Element)nonLinearNodes.item(i), "vast2nonLinear",this.AdID, (Element) _adXml.getElementsByTagName("Extensions").item(0) ) );
			}
		}else{
			Awp.error("NonLinear ad has to present for Inline Vast2 NonLinearAds tag");
		}
	}

}
