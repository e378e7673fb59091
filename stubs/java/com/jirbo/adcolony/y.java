/** Stand-in for an AdColony SDK internal: a zone's list of ads. */
package com.jirbo.adcolony;

import java.util.ArrayList;

class y {
    ArrayList<z> a = new ArrayList<>();

    z a(int index) {
        return a.get(index);
    }
}
