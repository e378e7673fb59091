package com.obleno.adinfo.vo;

/**
 * The AdSystem of an ad: the name of the server that sent it and its version.
 */
public class AdSystem {
    public String name;
    public String version;

    public AdSystem(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String toString() {
        return "AdSystem [" + name + " , " + version + "]";
    }
}
