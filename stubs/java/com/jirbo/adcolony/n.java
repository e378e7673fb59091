/** Stand-in for an AdColony SDK internal holding the two nested types AdColonyAd uses. */
package com.jirbo.adcolony;

class n {

    static class ab {
        n.a i() {
            return null;
        }

        n.a j() {
            return null;
        }
    }

    static class a {
    }
}
