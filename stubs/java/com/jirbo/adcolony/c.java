/** Stand-in for an AdColony SDK internal: the object AdColony reaches as a.l_2. */
package com.jirbo.adcolony;

class c {
    d b;

    n.ab h(String zoneId) {
        return new n.ab();
    }
}
