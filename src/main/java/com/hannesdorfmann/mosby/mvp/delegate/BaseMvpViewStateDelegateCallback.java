package com.hannesdorfmann.mosby.mvp.delegate;

import android.support.annotation.NonNull;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

/**
 * Adds ViewState handling to the base callback. A ViewState instance reaches the view in one of
 * three ways: created through onNewViewStateInstance(), restored, or retained across a
 * configuration change. Only the retained case passes false to onViewStateInstanceRestored().
 */
public interface BaseMvpViewStateDelegateCallback<V extends MvpView, P extends MvpPresenter<V>> extends BaseMvpDelegateCallback<V, P> {

    /**
     * Create your ViewState object.
     *
     * @return an object (never null) that represents the ViewState
     */
    @NonNull ViewState<V> createViewState();

    /**
     * Returns your current ViewState Object, as set by setViewState().
     */
    ViewState<V> getViewState();

    /**
     * Called when a new ViewState Instance has been created. Note that this can also be called by the framework
     * if there was a orientation change but {@link #shouldInstanceBeRetained()} method (or {@link #isRetainInstance()} just
     * returned false.
     */
    void onNewViewStateInstance();

    /**
     * Sets the flag indicating whether the ViewState is currently being restored.
     */
    void setRestoringViewState(boolean restoringViewState);

    /**
     * Tells whether the ViewState is currently being restored.
     */
    boolean isRestoringViewState();

    /**
     * Sets the currently used ViewState.
     *
     * @param viewState The ViewState
     */
    void setViewState(ViewState<V> viewState);

    /**
     * Will be called when the ViewState instance has been
     * restored. Note that you should not apply your persisted/restored viewstate on your view
     * but
     * should save the viewstate in a field.
     *
     * @param viewStateChanged true, if the ViewState instance has been changed (not the values, but the instance). That means if true then the ViewState has been (created = {@link #onNewViewStateInstance()} or restored), false if it has been retained (neither created nor restored).
     */
    void onViewStateInstanceRestored(boolean viewStateChanged);
}
