/*
 * Opens a browser search for buying a song. The query is built from the artist and song names.
 */
package tunein.model.viewmodels.action;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.IViewModelClickListener;
import tunein.ui.helpers.BrowserBuyButtonLauncher;

public class SongPurchaseAction extends BaseViewModelAction {
    @SerializedName("SongName") @Expose String mSongName;
    @SerializedName("ArtistName") @Expose String mArtistName;

    @Override
    public View.OnClickListener getClickListener(IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query is built at tap time, so it reflects the field values when tapped.
                new BrowserBuyButtonLauncher(view.getContext(), getSearchQuery()).launch();
            }
        };
    }

    /**
     * Builds a search query from the artist and song names.
     * @return the artist and song names separated by a space, skipping empty ones.
     */
    private String getSearchQuery() {
        StringBuilder builder = new StringBuilder();
        builder.append(TextUtils.isEmpty(mArtistName) ? "" : mArtistName);

        if (!TextUtils.isEmpty(mSongName)) {
            // The space goes in only when an artist was written first. For example, artist "A"
            // with song "B" gives "A B", an empty artist gives "B", and both empty give "".
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(mSongName);
        }
        return builder.toString();
    }

}
