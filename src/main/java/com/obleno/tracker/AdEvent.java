/*
 * Pairs an event type string, which Tracker matches against names such as AdReport, with optional
 * ad state that stays null for the one-argument constructor.
 */
package com.obleno.tracker;

public class AdEvent {

    private String _type;
    private AdStateInfo _data;

    public AdEvent(String type) {
        _type = type;
        _data = null;
    }

    public AdEvent(String type, AdStateInfo data) {
        _type = type;
        _data = data;
    }

    public AdStateInfo getData() {
        return _data;
    }

    public String getType() {
        return _type;
    }
}
