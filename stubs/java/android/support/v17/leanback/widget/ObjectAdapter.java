/** Stand-in for leanback-v17's ObjectAdapter: a list of items shown through one Presenter, telling its observers of changes. */
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectAdapter {
    private final Presenter mPresenter;
    private final List<DataObserver> mObservers = new ArrayList<>();

    public ObjectAdapter(Presenter presenter) {
        mPresenter = presenter;
    }

    public final Presenter getPresenter(Object item) {
        return mPresenter;
    }

    public abstract int size();

    public abstract Object get(int position);

    public final void registerObserver(DataObserver observer) {
        // Accepts null and duplicates; the leanback class, through android.database.Observable,
        // throws on both.
        mObservers.add(observer);
    }

    public final void unregisterObserver(DataObserver observer) {
        mObservers.remove(observer);
    }

    protected final void notifyChanged() {
        for (DataObserver observer : new ArrayList<>(mObservers)) {
            observer.onChanged();
        }
    }

    public static abstract class DataObserver {
        public void onChanged() {
        }
    }
}
