package com.obleno.adinfo.vo;

import com.obleno.tracker.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a linear creative gives the player: the media file, its duration, clicks and trackers.
 */
public class LinearCreativeInfo {
    public String AdID;
    public MediaFile mediaFile;
    public String adParameters;
    public ArrayList<String> clickThrough;
    public ArrayList<Tracker> clickTrackings;
    public ArrayList<Tracker> customClicks;
    public int duration;
    public String sessionId;
    public HashMap trackingEvents;
    public String visitorCookie;
    public String zone;
    public boolean valid;
}
