/** Stand-in for an AdColony SDK internal: the SDK's static state (controller, current activity, disabled flag). No SDK session runs here. */
package com.jirbo.adcolony;

import android.app.Activity;

class a {
    static c l_2;
    static boolean q;

    static Activity b() {
        return null;
    }
}
