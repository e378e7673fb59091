/*
 * Holds playback and click state for one ad event; Tracker reads the display time, delta time and
 * click coordinates from it to fill URL macros.
 */
package com.obleno.tracker;

@SuppressWarnings("unused") public class AdStateInfo {

    public int percentageShown = 0;
    /**
     * Click coordinates default to 0; Tracker fills the clickx and clicky macros only for values
     * of 0 or more, so a negative value leaves the macro in place.
     */
    public int x;
    public int y;
    public int volume;
    public String adUrl = "";
    private int _displayTime;
    private long _deltaTime;
    private boolean _isLinear;
    private int _duration;

    /**
     * Defaults to zero duration, linear and zero display time.
     */
    public AdStateInfo() {
        this(0, true, 0);
    }

    public AdStateInfo(int duration, boolean isLinear, int displayTime) {

        _displayTime = displayTime;
        _duration = duration;
        _isLinear = isLinear;
    }

    public long getDeltaTime() {
        return _deltaTime;
    }

    public int getDisplayTime() {
        return _displayTime;
    }

    public int getDuration() {
        return _duration;
    }

    @Override
    public String toString() {
        return "AdStateInfo::[duration="
                + this.getDuration()
                + " percentageShown="
                + percentageShown
                + " displayTime="
                + this.getDisplayTime()
                + " deltaTime="
                + this.getDeltaTime()
                + " volume="
                + volume
                + " percentageShown="
                + percentageShown
                + " ]";

    }

}
