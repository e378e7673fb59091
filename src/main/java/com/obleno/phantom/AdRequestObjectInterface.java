package com.obleno.phantom;

//An ad request object to be passed to the Phantom object to make taht specific request
public class AdRequestObjectInterface {
	
	public String server="demo.obleno.com";
	public String protocolVersion="2.0";
	public int timeout = 3000;//milliseconds
	public String zoneId="";
	public String zone_alias="";
	public String companionZones="";
	public String tagsArray="";
	public String referrer="http://phantomTest";
	
	
	public AdRequestObjectInterface(){
		
	}
		

}
