/*
 * Passes a url and id to Tracker unchanged and formats them under the custom click tracker label.
 */
package com.obleno.tracker.vast;

import com.obleno.tracker.Tracker;

public class VastCustomClickTracker extends Tracker
{
	public VastCustomClickTracker (String url, String id) 
	{
		super (url, id);
	}

	public String toString () 
	{
		return "VastCustomClickTracker [" + url + " , " + id + "]";
	}
}
