package tunein.audio.audioservice.widget;

import android.content.Context;

import tunein.library.R;
import tunein.library.widget.TuneInWidgetProviderMini;

/**
 * Renders the mini widget, provided by TuneInWidgetProviderMini.
 */
public class MiniWidget extends BaseWidget {

    public MiniWidget(Context context) {
        super(context, TuneInWidgetProviderMini.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_mini;
    }

    /**
     * The mini widget shows only the logo and the play button.
     */
    @Override
    protected boolean hasTitles() {
        return false;
    }
}
