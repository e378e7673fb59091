/*
 * Forwards url and id to Tracker and prints them under the tracking-event tracker label.
 */
package com.obleno.tracker.vast;

import com.obleno.tracker.Tracker;

public class VastTrackingEventTracker extends Tracker
{

	public VastTrackingEventTracker (String url, String id) 
	{
		super (url, id);
	}
	public String toString () 
	{
		return "VastTrackingEventTracker [" + url + " , " + id + "]";
	}
}
