package tunein.audio.audioservice.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import tunein.audio.audiosession.AudioSessionIntentFactory;
import tunein.audio.audiosession.model.AudioSession;
import tunein.base.network.util.VolleyImageLoader;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.log.LogHelper;
import tunein.nowplaying.TuneInAudioStateHelper;
import tunein.player.TuneInAudioState;
import tunein.ui.helpers.UIUtils;

/**
 * Renders the audio session into the home-screen widgets of one widget provider.
 */
public abstract class BaseWidget {
    private static final String LOG_TAG = LogHelper.getTag(BaseWidget.class);
    /** The play source the audio session service takes for a widget's play button. */
    private static final int PLAY_SOURCE_WIDGET = 2;

    protected final Context mContext;
    private final ComponentName mProvider;
    private AudioSession mAudioSession;
    private String mLogoUrl;
    private Bitmap mLogo;
    /** The image loader holds its action weakly, so the widget holds the one under way. */
    private VolleyImageLoader.BitmapLoadedAction mLogoAction;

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
     * True while the widget is still loading the logo for its last update.
     */
    public boolean isLoading() {
        return mLogoAction != null;
    }

    /**
     * Forgets the loaded logo, so that the next change loads it anew.
     */
    public void invalidate() {
        mLogoUrl = null;
        mLogo = null;
        mLogoAction = null;
    }

    /**
     * The widget's layout: a logo (widget_logo) and a play button (widget_button_play), with
     * widget_title and widget_subtitle when it has titles.
     */
    protected abstract int getLayoutId();

    protected boolean hasTitles() {
        return true;
    }

    /**
     * Renders the session; a null session renders the idle widget. The play button toggles play
     * and pause through the audio session service; the logo shows the session's artwork, loaded
     * through the image loader (the widget renders again once it has come), and opens the player,
     * or the app when nothing plays.
     */
    public void onNotifyChange(AudioSession audioSession) {
        LogHelper.d(LOG_TAG, "onNotifyChange %s", mProvider);
        mAudioSession = audioSession;
        String logoUrl = audioSession == null ? null : audioSession.getPrimaryImageUrl();
        if (!TextUtils.equals(logoUrl, mLogoUrl)) {
            invalidate();
            mLogoUrl = logoUrl;
            if (!TextUtils.isEmpty(logoUrl)) {
                loadLogo(logoUrl);
            }
        }
        RemoteViews views = new RemoteViews(mContext.getPackageName(), getLayoutId());
        if (mLogo != null) {
            views.setImageViewBitmap(R.id.widget_logo, mLogo);
        } else {
            views.setImageViewResource(R.id.widget_logo, R.drawable.station_logo);
        }
        TuneInAudioState state = audioSession == null ? TuneInAudioState.Stopped
                : TuneInAudioState.fromInt(audioSession.getState());
        boolean playing = new TuneInAudioStateHelper().isPlayingState(state);
        if (hasTitles()) {
            String title = audioSession == null ? null : audioSession.getPrimaryAudioTitle();
            String subtitle = audioSession == null ? null : UIUtils.getSecondaryTitle(audioSession, null);
            views.setTextViewText(R.id.widget_title, TextUtils.isEmpty(title) ? mContext.getString(R.string.app_name) : title);
            views.setTextViewText(R.id.widget_subtitle, TextUtils.isEmpty(subtitle) && audioSession == null
                    ? mContext.getString(R.string.widget_idle) : subtitle);
        }
        views.setImageViewResource(R.id.widget_button_play, playing ? R.drawable.button_pause : R.drawable.button_play);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        views.setOnClickPendingIntent(R.id.widget_button_play, PendingIntent.getService(mContext, 0,
                AudioSessionIntentFactory.createTogglePlayIntent(mContext, PLAY_SOURCE_WIDGET), flags));
        Intent openIntent = audioSession == null
                ? mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName())
                : new IntentFactory().buildPlayerActivityIntent(mContext, false);
        if (openIntent != null) {
            views.setOnClickPendingIntent(R.id.widget_logo, PendingIntent.getActivity(mContext, 0, openIntent, flags));
        }
        AppWidgetManager.getInstance(mContext).updateAppWidget(getAppWidgetIds(), views);
    }

    private void loadLogo(String logoUrl) {
        mLogoAction = new VolleyImageLoader.BitmapLoadedAction() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // A logo asked for before the session changed again is dropped.
                if (mLogoAction != this) {
                    return;
                }
                mLogoAction = null;
                mLogo = bitmap;
                onNotifyChange(mAudioSession);
            }
        };
        VolleyImageLoader.getInstance().loadImageWithVolley(logoUrl, mLogoAction, mContext);
    }

    /**
     * A widget holds nothing to release.
     */
    public void destroy() {
    }
}
