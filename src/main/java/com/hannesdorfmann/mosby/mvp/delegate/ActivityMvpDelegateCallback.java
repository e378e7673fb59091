package com.hannesdorfmann.mosby.mvp.delegate;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * THIS INTERFACE SHOULD BE IMPLEMENTED BY YOUR ACTIVITY
 */
public interface ActivityMvpDelegateCallback<V extends MvpView, P extends MvpPresenter<V>>
        extends BaseMvpDelegateCallback<V, P> {

    /**
     * Retainning your own custom non configuration instance should be done like that:
     * <pre>
     *
     * class CustomDelegateActivity extends MvpActivity implements ActivityMvpDelegateCallback {
     *
     *      public Object onRetainNonMosbyCustomNonConfigurationInstance(){
     *          // Retain whatever you want
     *          return myCustomNonConfigurationInstanceObject;
     *      }
     *
     *      public Object getLastCustomNonConfigurationInstance(){
     *          return myCustomNonConfigurationInstanceObject;
     *      }
     *
     * }
     *
     * </pre>
     */
    Object onRetainNonMosbyCustomNonConfigurationInstance();

    /**
     * Per the example above, returns the same custom object that
     * onRetainNonMosbyCustomNonConfigurationInstance() handed out, so the activity's own retained
     * data can be read back.
     */
    Object getLastCustomNonConfigurationInstance();

    /**
     * Returns the object that onRetainNonMosbyCustomNonConfigurationInstance() handed out before
     * the configuration change, or null.
     */
    Object getNonMosbyLastCustomNonConfigurationInstance();

}
