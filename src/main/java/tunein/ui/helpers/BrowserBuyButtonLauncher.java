package tunein.ui.helpers;

import android.content.Context;

import tunein.ui.actvities.BuyController;

/**
 * Sends the user to the music store to buy the song that a search query names.
 */
public class BrowserBuyButtonLauncher {
    private final Context mContext;
    private final String mSearchQuery;

    public BrowserBuyButtonLauncher(Context context, String searchQuery) {
        mContext = context;
        mSearchQuery = searchQuery;
    }

    public void launch() {
        new BuyController().buySong(mContext, mSearchQuery, BuyController.UISource.NowPlaying);
    }
}
