/** Stand-in for Google Play services' Person: a Google+ profile's id and display name. */
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();

    String getDisplayName();
}
