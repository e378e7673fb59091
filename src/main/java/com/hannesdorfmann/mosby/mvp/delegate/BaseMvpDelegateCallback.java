package com.hannesdorfmann.mosby.mvp.delegate;

import android.support.annotation.NonNull;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * THIS INTERFACE SHOULD BE IMPLEMENTED BY YOUR ACTIVITY OR FRAGMENT
 */
public interface BaseMvpDelegateCallback<V extends MvpView, P extends MvpPresenter<V>> {

    /**
     * Create the presenter
     * @return always return your MvpPresenter Object (but never null)
     */
    @NonNull P createPresenter();

    /**
     * Only reads the current presenter; createPresenter() is what builds a new one, and
     * setPresenter() replaces this value.
     */
    P getPresenter();

    void setPresenter(P presenter);

    /**
     * The MvpView implementation. This view (your Activity/Fragment)
     * @return the view (in case of {@link com.hannesdorfmann.mosby.mvp.MvpActivity} this would be "return this;")
     */
    V getMvpView();

    /**
     * Should the presenter bound to this instance be kept alive even on orientation change?
     * @return true if you do want to retain this presenter across configuration change. Note that if the instance is recreated due to memory constraints the presenter will be nevertheless recreated.
     */
    boolean shouldInstanceBeRetained();

    /**
     * Fragment-side counterpart of shouldInstanceBeRetained(); the view-state callback treats
     * either one returning false alike.
     */
    boolean isRetainInstance();

    /**
     * Marks whether the presenter bound to this instance is to be kept across a configuration
     * change.
     */
    void setRetainInstance(boolean retainingInstance);
}
