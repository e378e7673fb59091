/** Stand-in for an AdColony SDK internal: device facts (i() tells whether the device is a tablet). */
package com.jirbo.adcolony;

class g {
    static boolean i() {
        return false;
    }
}
