/*
 * Hands url and id straight to Tracker; toString shows both after the custom tracking-event label.
 */
package com.obleno.tracker.vast;

import com.obleno.tracker.Tracker;

public class VastCustomTrackingEventTracker extends Tracker 
{

	public VastCustomTrackingEventTracker (String url, String id)
	{
		super (url, id);
	}
	public String toString () 
	{
		return "VastCustomTrackingEventTracker [" + url + " , " + id + "]";
	}
}
