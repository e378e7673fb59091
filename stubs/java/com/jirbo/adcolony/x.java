/** Stand-in for an AdColony SDK internal: a zone, whose field i holds its ads. */
package com.jirbo.adcolony;

class x {
    y i;
}
