package com.obleno.phantom;

import com.obleno.adinfo.vo.MediaFile;
import com.obleno.tracker.EventTracker;

/**
 * One ad as Phantom hands it to the app: the media to play and the tracker for its events.
 */
public class AdResponse {
    public MediaFile mediaFile;
    public int duration;
    public String clickThru;
    public String context;
    public EventTracker eventTracker;
}
