package com.obleno.adinfo.vo;

import com.obleno.tracker.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a non-linear creative gives the player: its resource, media info, clicks and trackers.
 */
public class NonLinearCreativeInfo {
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
    public NonLinearMediaInfo nonLinearMediaInfo;
    public String resource;
    public String nonLinearType;
    public String nonLinearClickThrough;
    public boolean valid;
}
