package com.obleno;

/**
 * Settings shared by the ad SDK's requests.
 */
public class Constants {

    /**
     * When set, ad requests go through an HTTP proxy at this address, port 8888.
     */
    public static String proxyIp = null;
}
