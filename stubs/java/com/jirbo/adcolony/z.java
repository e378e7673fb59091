/** Stand-in for an AdColony SDK internal: an ad of a zone, whose w.a tells whether it is a native ad. */
package com.jirbo.adcolony;

class z {
    ac w;
}
