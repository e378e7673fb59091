package tunein.audio.audioservice.widget;

import android.content.Context;

import tunein.library.widget.TuneInWidgetProviderMini;

/**
 * Renders the mini widget, provided by TuneInWidgetProviderMini.
 */
public class MiniWidget extends BaseWidget {

    public MiniWidget(Context context) {
        super(context, TuneInWidgetProviderMini.class);
    }
}
