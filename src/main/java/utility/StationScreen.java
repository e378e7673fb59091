/*
 * Plain mutable holder pairing a screen's name and StationScreenType with its View.
 */
package utility;

import android.view.View;

public class StationScreen {
    public String name;
    public StationScreenType type;
    public View view;

    public StationScreen(String name, StationScreenType type, View view) {
        this.type = type;
        this.view = view;
        this.name = name;
    }
}
