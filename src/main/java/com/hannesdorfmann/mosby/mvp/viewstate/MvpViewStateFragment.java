/*
 * Fragment base class that plugs a view-state-aware delegate into MvpFragment and keeps the
 * ViewState and the restoring flag that the delegate reads and writes through the callback
 * interface. Subclasses supply only createViewState() and may override
 * onViewStateInstanceRestored().
 */
package com.hannesdorfmann.mosby.mvp.viewstate;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.hannesdorfmann.mosby.mvp.delegate.BaseMvpViewStateDelegateCallback;
import com.hannesdorfmann.mosby.mvp.delegate.FragmentMvpDelegate;
import com.hannesdorfmann.mosby.mvp.delegate.FragmentMvpViewStateDelegateImpl;

public abstract class MvpViewStateFragment<V extends MvpView, P extends MvpPresenter<V>>
        extends MvpFragment<V, P>
        implements BaseMvpViewStateDelegateCallback<V, P> {

    protected ViewState<V> viewState;
    /**
     * Stays false until the delegate sets it through setRestoringViewState().
     */
    private boolean restoringViewState = false;

    @Override
    public abstract ViewState createViewState();

    /**
     * We override this to ensure that the mvpDelegate is a FragmentMvpViewStateDelegateImpl
     * instance
     */
    @Override
    protected FragmentMvpDelegate<V, P> getMvpDelegate() {
        // Created lazily on first access and then reused, so every lifecycle call goes to the same
        // delegate, which calls back into this fragment.
        if (mvpDelegate == null) {
            mvpDelegate = new FragmentMvpViewStateDelegateImpl<>(this);
        }

        return mvpDelegate;
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    /**
     * Empty by default; override it to pick up the ViewState after it has been created or
     * restored.
     */
    @Override
    public void onViewStateInstanceRestored(boolean instanceStateRetained) {

    }

    @Override
    public void setRestoringViewState(boolean restoringViewState) {
        this.restoringViewState = restoringViewState;
    }

    @Override
    public boolean isRestoringViewState() {
        return restoringViewState;
    }

    @Override
    public void setViewState(ViewState<V> viewState) {
        this.viewState = viewState;
    }
}
