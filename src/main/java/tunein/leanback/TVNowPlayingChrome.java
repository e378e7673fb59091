/*
 * Gives the shared now-playing chrome the TV layout's view and drawable ids. Only a play/pause
 * button is exposed, whatever the upsell flag.
 */
package tunein.leanback;

import android.content.Context;

import tunein.library.R;
import tunein.nowplaying.INowPlayingButtonInfo;
import tunein.nowplaying.NowPlayingChrome;

public class TVNowPlayingChrome extends NowPlayingChrome {

  @Override public int getButtonViewIdPlayPause() {
    return R.id.tv_button_play;
  }

  @Override public int[] getButtonViewIds(boolean upsellEnabled) {
    int[] ids = { getButtonViewIdPlayPause() };

    return ids;
  }

  @Override
  public int getDrawableIdPlayPause(Context context,
      INowPlayingButtonInfo.ButtonStatePlayPause buttonStatePlayPause) {
    if (buttonStatePlayPause == INowPlayingButtonInfo.ButtonStatePlayPause.PLAY) {
      return R.drawable.tv_play;
    } else if (buttonStatePlayPause == INowPlayingButtonInfo.ButtonStatePlayPause.PAUSE) {
      return R.drawable.tv_pause;
    }

    // Zero is never a valid resource id, so no drawable is named for other states.
    return 0;
  }

  /** no power button for TV */
  @Override public int getDrawableIdPlayStop(Context context,
      INowPlayingButtonInfo.ButtonStatePlayStop buttonStatePlayStop) {
    // Returning zero here likewise names no drawable for any play/stop state.
    return 0;
  }

  @Override public int getViewIdArtworkBackground() {
    return R.id.tv_blurred_image;
  }

  @Override public int getViewIdConnecting() {
    return R.id.tv_loading;
  }

  @Override public int getViewIdLogo() {
    return R.id.tv_center_image;
  }
}
