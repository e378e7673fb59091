package com.obleno.videocomponent.valueobject;

/**
 * State of the player the ads are shown in: its height in pixels and volume (0 or 1).
 */
public class PlayerInfo {
    public static int height;
    public static int volume;
}
