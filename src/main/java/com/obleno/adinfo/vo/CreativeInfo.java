package com.obleno.adinfo.vo;

import com.obleno.tracker.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What every creative gives the player: its clicks, trackers and ids, and whether it is usable.
 */
public abstract class CreativeInfo {
    public String AdID;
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
