/** Stand-in for an Amazon In-App Purchasing SDK internal check: a(value, name) rejects a missing value. */
package com.amazon.device.iap.internal.util;

public class d {
    public static void a(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
