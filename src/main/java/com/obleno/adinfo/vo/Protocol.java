/*
 * Immutable pair of a protocol name and version, set once by the constructor and exposed by
 * getters.
 */
package com.obleno.adinfo.vo;

public class Protocol {
	private String _version;
	private String _name;
	public Protocol (String name, String version){
		_version = version;
		_name = name;
		
	}
	public String getName(){
		return _name;
	}
	public String getVersion(){
		return _version;
	}
}
