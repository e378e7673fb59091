/*
 * Installs the standard, dark and mini widget providers in Robolectric's AppWidgetManager and
 * follows them through one tune of s1001. The widgets first show the idle subtitle and a
 * placeholder logo. After the tune they show the station title, the song as artist and title
 * joined by " - ", and the station's logo once the image loader delivers it. Finally the mini
 * widget's play button pauses playback. Every check calls getViewFor again so that it sees the
 * latest update.
 */
package tunein.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.library.R;
import tunein.library.widget.TuneInWidgetProvider;
import tunein.library.widget.TuneInWidgetProviderDark;
import tunein.library.widget.TuneInWidgetProviderMini;
import tunein.player.TuneInAudioState;
import tunein.testing.ApiServerRule;

/**
 * Job 13: the three home-screen widgets show what plays, with the station's logo, and play or pause it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    @Rule public final PlaybackRig mRig = new PlaybackRig();

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** The width of the logo's bitmap: the stand-in's logos are 64 pixels, the placeholder 24. */
    private static int logoWidth(View widget) {
        Drawable logo = ((ImageView) widget.findViewById(R.id.widget_logo)).getDrawable();
        // Anything that is not a BitmapDrawable counts as width 0, so a missing or non-bitmap logo
        // fails both the 24 and the 64 checks.
        return logo instanceof BitmapDrawable ? ((BitmapDrawable) logo).getBitmap().getWidth() : 0;
    }

    @Test
    public void widgetsShowAndToggleWhatPlays() {
        mServer.server().setStreamBurstSeconds(8);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int standard = widgets.createWidget(TuneInWidgetProvider.class, R.layout.widget_standard);
        int dark = widgets.createWidget(TuneInWidgetProviderDark.class, R.layout.widget_dark);
        int mini = widgets.createWidget(TuneInWidgetProviderMini.class, R.layout.widget_mini);
        // Polls until the providers' first update has set the idle text.
        mRig.await("idle widgets", () -> text(widgets.getViewFor(standard), R.id.widget_subtitle).equals("Tap to open"));
        assertEquals(24, logoWidth(widgets.getViewFor(standard)));

        AudioSessionController.getInstance().tuneGuideItem("s1001", new TuneConfig());
        // The subtitle joins the session's secondary title and subtitle, Quayside Trio and Blue
        // Harbor, with " - ". The dark widget is awaited and the standard one is then read
        // directly.
        mRig.await("the song shows", () -> text(widgets.getViewFor(dark), R.id.widget_subtitle).equals("Quayside Trio - Blue Harbor"));
        assertEquals("Harbor Jazz FM", text(widgets.getViewFor(standard), R.id.widget_title));
        assertEquals("Quayside Trio - Blue Harbor", text(widgets.getViewFor(standard), R.id.widget_subtitle));
        // The image loader hands out its answers in batches, after 100 ms.
        mRig.await("the station's logo shows", () -> {
            // Each poll moves the main looper's clock on by 100 ms, so the loader's delayed batch
            // comes due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return logoWidth(widgets.getViewFor(mini)) == 64;
        });
        // Only the mini widget is awaited; the standard widget must show the same logo by then.
        assertEquals(64, logoWidth(widgets.getViewFor(standard)));

        // The session is Playing at this point, so the mini widget's toggle must lead to Paused.
        widgets.getViewFor(mini).findViewById(R.id.widget_button_play).performClick();
        mRig.await("paused from the widget", () -> PlaybackTest.isState(TuneInAudioState.Paused));
    }
}
