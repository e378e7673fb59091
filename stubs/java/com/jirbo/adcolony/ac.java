/** Stand-in for an AdColony SDK internal: an ad's settings; a says whether the ad is native. */
package com.jirbo.adcolony;

class ac {
    boolean a;
}
