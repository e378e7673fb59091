/*
 * Keeps a url and id through the Tracker constructor and prints both under its class label.
 */
package com.obleno.tracker.vast;

import com.obleno.tracker.Tracker;

public class VastClickTracker extends Tracker
{
	public VastClickTracker (String url, String id) 
	{
		super (url, id);
	}

	public String toString () 
	{
		return "VastClickTracker [" + url + " , " + id + "]";
	}
}
