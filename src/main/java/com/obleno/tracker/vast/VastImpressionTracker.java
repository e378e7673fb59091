/*
 * Stores url and id through Tracker and prints them under the impression tracker label.
 */
package com.obleno.tracker.vast;

import com.obleno.tracker.Tracker;

public class VastImpressionTracker extends Tracker
{
	public VastImpressionTracker (String url, String id) 
	{
		super (url, id);
	}

	public String toString () 
	{
		return "VastImpressionTracker [" + url + " , " + id + "]";
	}
}
