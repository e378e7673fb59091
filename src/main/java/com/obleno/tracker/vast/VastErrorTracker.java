/*
 * Passes url and id to Tracker; the two-argument constructor delegates with false, and toString
 * prints both under the error tracker label.
 */
package com.obleno.tracker.vast;

import com.obleno.tracker.Tracker;

public class VastErrorTracker extends Tracker
{
	public VastErrorTracker (String url, String id) 
	{
		this (url, id, false);
	}
	
	public VastErrorTracker (String url, String id, boolean withParameters) 
	{
		super (url, id);
	}

	public String toString () 
	{
		return "VastErrorTracker [" + url + " , " + id + "]";
	}

}
