/*
 * Pairs the standard layout with TuneInWidgetProvider, handing the provider class to BaseWidget's
 * constructor and the layout id through getLayoutId.
 */
package tunein.audio.audioservice.widget;

import android.content.Context;

import tunein.library.R;
import tunein.library.widget.TuneInWidgetProvider;

/**
 * Renders the standard (light) widget, provided by TuneInWidgetProvider.
 */
public class StandardWidget extends BaseWidget {

    public StandardWidget(Context context) {
        super(context, TuneInWidgetProvider.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_standard;
    }
}
