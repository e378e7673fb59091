/** Stand-in for the AdColony SDK's AdColonyIAPEngagement: how an ad led to an in-app purchase. */
package com.jirbo.adcolony;

public enum AdColonyIAPEngagement {
    NONE
}
