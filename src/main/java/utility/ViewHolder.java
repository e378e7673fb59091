package utility;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

import tunein.library.R;
import tunein.library.widget.SeekBar;

/**
 * Utility class that give fast access to views
 */
public class ViewHolder<T> {
    private static final String LOG_TAG = ViewHolder.class.getSimpleName();

    private static final int DEFAULT_EXCEPTION_MODE = 1;
    private static final boolean DEBUG = false;

    private T mModel;
    private View mRootView = null;
    private HashMap<Integer, WeakReference<View>> mViewRefsById = new HashMap<Integer, WeakReference<View>>();
    private int mExceptionMode = DEFAULT_EXCEPTION_MODE;
    private DPadNavigation mNavigation = null;

    /**
     * use when view supports dpadNavigation
     *
     * @param rootView View from which we retrieve the opt data
     * @param viewIds  ids that will be retrieved at the constructor stage
     * @param navigation      D-pad navigation applied to found views, may be null
     */
    public ViewHolder(View rootView, int[] viewIds, DPadNavigation navigation) {
        this(rootView, viewIds, navigation, DEFAULT_EXCEPTION_MODE);
    }

    /**
     * use when view supports dpadNavigation
     *
     * @param rootView      View from which we retrieve the opt data
     * @param viewIds       ids that will be retrieved at the constructor stage
     * @param navigation          D-pad navigation applied to found views, may be null
     * @param exceptionMode {0: throw exception for ids not loaded up front, 1: look them up lazily}
     */
    public ViewHolder(View rootView, int[] viewIds, DPadNavigation navigation, int exceptionMode) {
        if (rootView == null) {
            throw new IllegalArgumentException("parent");
        }

        this.mRootView = rootView;
        // load everything specified
        if (viewIds != null) {
            for (int i = 0; i < viewIds.length; i++) {
                findAndPutView(viewIds[i], navigation);
            }
        }

        this.mNavigation = navigation;
        this.mExceptionMode = exceptionMode;
    }

    private String createDetailedExceptionMessage(int id) {
        String resourceName = null;
        try {
            resourceName = getResourceNameForId(id);
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

        resourceName = resourceName != null ? resourceName : "null";
        return "Could not find resource [" + id + "] [" + resourceName
            + "] for view [" + mRootView.getClass().getSimpleName() + "]";
    }

    private View findAndPutView(int id, DPadNavigation navigation) {
        View foundView = findView(mRootView, id);
        if (foundView != null) {
            WeakReference<View> weakView = new WeakReference<View>(foundView);
            mViewRefsById.put(id, weakView);

            // apply D-pad directions to the found view
            if(navigation != null) {
                navigation.setViewDpadDirections(foundView);
            }
        }

        return foundView;
    }

    private View findView(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * A view without a tag gives null. Any tag that is not a ViewHolder throws.
     */
    public final static ViewHolder from(View view) {
        if (view == null) {
            throw new IllegalArgumentException("view");
        }

        Object tag = view.getTag();
        if (tag == null) {
            return null;
        } else if (tag instanceof ViewHolder) {
            return (ViewHolder) tag;
        } else {
            throw new IllegalArgumentException("tag is not viewHolder for view [" + view.getClass().getSimpleName() + "]");
        }
    }

    /**
     * Only R.raw fields are scanned, so ids of other resource types give null and the message
     * shows "null".
     */
    private String getResourceNameForId(int id) throws IllegalArgumentException, IllegalAccessException {
        String result = null;
        for (Field field : R.raw.class.getFields()) {
            if (field.getInt(null) == id) {
                result = field.getName();
                break;
            }
        }
        return result;
    }

    public Button getButton(int id) {
        return (Button) getView(id);
    }

    public ImageButton getImageButton(int id) {
        return (ImageButton) getView(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) getView(id);
    }

    public ListView getListView(int id) {
        return (ListView) getView(id);
    }

    public T getModel() {
        return mModel;
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }

    public SeekBar getTuneInSeekBar(int id) {
        return (SeekBar) getView(id);
    }

    /**
     * Ids <= 0 give null. A cached id returns whatever its weak reference still holds, which may
     * be null after collection, and is not looked up again. An uncached id throws in mode 0;
     * otherwise it is looked up now and cached only if found, so a miss repeats the search on
     * every call.
     */
    public View getView(int id) {
        if (id <= 0) {
            return null;
        }

        View view = null;
        if (mViewRefsById.containsKey(id)) {
            WeakReference<View> weakView = mViewRefsById.get(id);
            view = weakView != null ? weakView.get() : null;
        } else {
            if (mExceptionMode == 0) {
                throw new IllegalArgumentException(createDetailedExceptionMessage(id));
            } else {
                view = findAndPutView(id, mNavigation);
            }
        }
        return view;
    }

    public void setModel(T model) {
        mModel = model;
    }
}
