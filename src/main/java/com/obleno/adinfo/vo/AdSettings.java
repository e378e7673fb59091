/*
 * Holds the settings parsed for one ad: impression trackers, ad systems, context, protocol and
 * linear and non-linear creative data. The constructor creates the impression, etag impression, ad
 * system and alenty lists and empties context and protocol; errors, extensions, linearCreativeInfo
 * and nonLinearCreativeInfos stay null until filled.
 */
package com.obleno.adinfo.vo;

import com.obleno.tracker.Tracker;

import java.util.ArrayList;

public class AdSettings {
	public String leafType = "normal";
	public ArrayList<Tracker> impressions;
    public ArrayList etag_impressions;
    public ArrayList adSystems;
	public String context;
	public String extensions;
	public ArrayList errors;
	public String protocol;
	public LinearCreativeInfo linearCreativeInfo;
	public ArrayList nonLinearCreativeInfos;
	public int maxNonLinearDuration;
	public ArrayList alentyData;
	
	public AdSettings (){
		this.impressions = new ArrayList<Tracker>();
		this.etag_impressions = new ArrayList();
		this.adSystems = new ArrayList();
		this.context = "";
		this.protocol = "";
		this.alentyData = new ArrayList();
		
	}
}
