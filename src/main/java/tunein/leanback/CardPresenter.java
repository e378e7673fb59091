/*
 * Makes each TV grid card a plain TextView that can take focus, both by d-pad and in touch mode,
 * and fills it with an OPML item's name.
 */
package tunein.leanback;

import android.support.v17.leanback.widget.Presenter;
import android.view.ViewGroup;
import android.widget.TextView;

import tunein.library.opml.OpmlItem;

/**
 * Shows an OPML item as a focusable card bearing its name.
 */
public class CardPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView card = new TextView(parent.getContext());
        card.setFocusable(true);
        card.setFocusableInTouchMode(true);
        return new ViewHolder(card);
    }

    /**
     * An item that is not an OpmlItem gets a blank card instead of a failed cast.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view).setText(item instanceof OpmlItem ? ((OpmlItem) item).getName() : null);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((TextView) viewHolder.view).setText(null);
    }
}
