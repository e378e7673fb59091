/** Stand-in for an AdColony SDK internal: the zone lookup AdColony reaches as a.l_2.b.j.n. */
package com.jirbo.adcolony;

class v {
    x a(String zoneId) {
        return null;
    }
}
