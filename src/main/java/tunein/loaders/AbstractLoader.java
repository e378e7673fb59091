package tunein.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader that keeps its last result and can also deliver a result that arrives after
 * loadInBackground returned (through onLoadingCompleted, on the main thread).
 */
public abstract class AbstractLoader<T> extends AsyncTaskLoader<T> {
    protected T mResult;

    public AbstractLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T result) {
        mResult = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    /**
     * Hands a result that came in later, e.g. from a network listener, to the loader's client.
     */
    protected void onLoadingCompleted(T result) {
        deliverResult(result);
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mResult = null;
    }
}
