package tunein.audio.audioservice.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import tunein.audio.audiosession.model.AudioSession;
import tunein.log.LogHelper;

/**
 * Renders the audio session into the home-screen widgets of one widget provider.
 */
public abstract class BaseWidget {
    private static final String LOG_TAG = LogHelper.getTag(BaseWidget.class);

    protected final Context mContext;
    private final ComponentName mProvider;
    /** The session last rendered; null when nothing is rendered yet or after invalidate. */
    protected AudioSession mLastAudioSession;

    protected BaseWidget(Context context, Class<?> providerClass) {
        mContext = context;
        mProvider = new ComponentName(context, providerClass);
    }

    protected int[] getAppWidgetIds() {
        return AppWidgetManager.getInstance(mContext).getAppWidgetIds(mProvider);
    }

    /**
     * True when at least one widget of this provider is on a home screen.
     */
    public boolean hasInstances() {
        return getAppWidgetIds().length > 0;
    }

    /**
     * True while the widget is still loading something (such as artwork) for its last update.
     */
    public boolean isLoading() {
        return false;
    }

    /**
     * Forgets what was rendered, so the next change renders everything anew.
     */
    public void invalidate() {
        mLastAudioSession = null;
    }

    /**
     * Renders the session; a null session renders the idle widget.
     */
    public void onNotifyChange(AudioSession audioSession) {
        LogHelper.d(LOG_TAG, "onNotifyChange %s", mProvider);
        throw new UnsupportedOperationException("not written yet");
    }

    public void destroy() {
        mLastAudioSession = null;
    }
}
