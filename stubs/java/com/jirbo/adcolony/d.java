/** Stand-in for an AdColony SDK internal: the object AdColony reaches as a.l_2.b. */
package com.jirbo.adcolony;

class d {
    e j;

    boolean a(String zoneId, boolean flag) {
        return false;
    }
}
