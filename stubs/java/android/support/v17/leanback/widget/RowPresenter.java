/** Stand-in for leanback-v17's RowPresenter: presents a Row; its ViewHolder holds the row's view. */
package android.support.v17.leanback.widget;

import android.view.View;

public abstract class RowPresenter extends Presenter {

    public static class ViewHolder extends Presenter.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
