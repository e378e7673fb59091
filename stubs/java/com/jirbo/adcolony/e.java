/** Stand-in for an AdColony SDK internal: the object AdColony reaches as a.l_2.b.j. */
package com.jirbo.adcolony;

class e {
    v n;
}
