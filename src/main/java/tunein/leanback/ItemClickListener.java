package tunein.leanback;

import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.text.TextUtils;

import tunein.library.opml.OpmlItem;

/**
 * On a TV card click: a station plays; anything with a URL (a category or program) opens for
 * browsing.
 */
public class ItemClickListener implements OnItemViewClickedListener {

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (!(item instanceof OpmlItem)) {
            return;
        }
        OpmlItem opmlItem = (OpmlItem) item;
        if (LeanbackUtils.isStation(opmlItem.getGuideId())) {
            LeanbackUtils.play(opmlItem.getGuideId());
            return;
        }
        if (!TextUtils.isEmpty(opmlItem.getUrl())) {
            LeanbackUtils.browse(opmlItem.getName(), opmlItem.getUrl());
        }
    }
}
