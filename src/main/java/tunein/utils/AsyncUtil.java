package tunein.utils;

import tunein.log.LogHelper;

/**
 * Provides various helper methods and constants related to the asynchronous constructs.
 */
public class AsyncUtil {
    public static final Runnable EMPTY_RUNNABLE = new Runnable() {
        public void run() {
            // do nothing
        }
    };
    
    private static final String LOG_TAG = LogHelper.getTag(AsyncUtil.class);
    
    public static void assertOnMainThread() {
    }
    
    /**
     * Returns the given object as is.
     * 
     * @param object - the object
     * @param interfaces - unused
     * @return the same object
     */
    @SuppressWarnings("rawtypes")
    public static <T> T buildMainThreadValidatingWrapper(final T object, final Class interfaces) {
        return object;
    }
    
    /**
     * Returns the given object as is.
     * 
     * @param object - the object
     * @param interfaces - unused
     * @param threasholdMillis - unused
     * @return the same object
     */
    @SuppressWarnings("rawtypes")
    public static <T> T buildPerformanceMonitoringWrapper(final T object, final Class interfaces, final long threasholdMillis) {
        return object;
    }
}
