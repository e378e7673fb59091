package tunein.leanback;

import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.text.TextUtils;

import tunein.library.opml.OpmlItem;
import tunein.library.opml.OpmlItemAudio;

/**
 * On a TV card click: a station or other audio item (an episode) plays; anything else with a URL
 * (a category or program) opens for browsing.
 */
public class ItemClickListener implements OnItemViewClickedListener {

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (!(item instanceof OpmlItem)) {
            return;
        }
        OpmlItem opmlItem = (OpmlItem) item;
        if (LeanbackUtils.isStation(opmlItem.getGuideId()) || opmlItem instanceof OpmlItemAudio) {
            LeanbackUtils.play(opmlItem.getGuideId());
            return;
        }
        if (!TextUtils.isEmpty(opmlItem.getUrl())) {
            LeanbackUtils.browse(opmlItem.getName(), opmlItem.getUrl());
        }
    }
}
