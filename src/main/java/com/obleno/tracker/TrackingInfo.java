package com.obleno.tracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The trackers of one ad, by kind; trackingEvents maps an event name to its trackers.
 */
public class TrackingInfo {
    public String clickThroughDestination;
    public ArrayList<Tracker> clickTracking;
    public ArrayList<Tracker> customClicks;
    public ArrayList errors;
    public ArrayList eTagImpressions;
    public ArrayList<Tracker> impressions;
    public HashMap<String, ArrayList> trackingEvents;
}
