/*
 * Pairs the dark layout with the dark widget provider class, handing the class to BaseWidget's
 * constructor and the layout through getLayoutId.
 */
package tunein.audio.audioservice.widget;

import android.content.Context;

import tunein.library.R;
import tunein.library.widget.TuneInWidgetProviderDark;

/**
 * Renders the dark widget, provided by TuneInWidgetProviderDark.
 */
public class DarkWidget extends BaseWidget {

    public DarkWidget(Context context) {
        super(context, TuneInWidgetProviderDark.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_dark;
    }
}
