/*
 * Loads the native decoder library and reads a recording file's metadata through it. setup must
 * succeed before getRecordingInfo returns anything, because until a load works the static error
 * flag stays true and every lookup returns null. getRecordingInfo opens the file natively, reads
 * each field through its own native getter, and keeps the values in an anonymous RecordingInfo.
 */
package audio.codec;

import java.io.File;

import tunein.log.LogHelper;

public class LibDec {
    /**
     * Starts true so lookups fail until setup loads the library. setup overwrites it with the
     * outcome of its latest attempt.
     */
    private static boolean error = true;
    private static final String LOG_TAG = LibDec.class.getSimpleName();

    public static RecordingInfo getRecordingInfo(String filename) {
        if (error || filename == null || filename.length() <= 0)
            return null;
        int size = 0;
        File file = new File(filename);
        try {
            // A missing file reports length 0, and a SecurityException leaves size at 0, so both
            // cases end in a null result below.
            size = (int) file.length();
        } catch (SecurityException ex) {
        }
        // The native getters below are called only after openrecording has returned true for this
        // file.
        if (size <= 1 || !openrecording(filename))
            return null;

        final String title = getrecordingtitle();
        final String userTitle = getrecordingusertitle();
        final String guideId = getrecordingguideid();
        final String codec = getrecordingcodec();
        final int duration = getrecordingduration();
        final boolean canRename = getrecordingcanrename();
        final int fileSize = size;
        return new RecordingInfo() {

            public boolean getCanRename() {
                return canRename;
            }

            public int getDuration() {
                return duration;
            }

            public String getGuideId() {
                return guideId;
            }

            public int getSize() {
                return fileSize;
            }

            public String getTitle() {
                return title;
            }
            String userTitleField = userTitle;

            public String getUserTitle() {
                return userTitleField;
            }
        };
    }

    private static native boolean getrecordingcanrename();

    private static native String getrecordingcodec();

    private static native int getrecordingduration();

    private static native String getrecordingguideid();

    private static native String getrecordingtitle();

    private static native String getrecordingusertitle();

    public static boolean isConfigured() {
        return !error;
    }

    private static native boolean openrecording(String s);

    public static void setup(String path) {
        // Tries the given directory first and falls back to /system/lib/ only when that load
        // fails.
        boolean errorLoading = !setupImpl(path) && !setupImpl("/system/lib/");
        error = errorLoading;
        if (error) {
            LogHelper.e(LOG_TAG, "Failed to load libraries");
        }
    }

    protected static boolean setupImpl(String path) {
        if (path != null) {
            // Adds the separator so the mapped name joins as a child: "/data/lib" becomes
            // "/data/lib/". An empty path is left empty.
            if (path.length() > 0 && !path.endsWith("/"))
                path = (new StringBuilder()).append(path).append("/").toString();

            try {
                // System.mapLibraryName turns "tunein.dec" into the platform file name, which is
                // "libtunein.dec.so" on Android.
                System.load((new StringBuilder()).append(path).append(System.mapLibraryName("tunein.dec")).toString());
                return true;
            } catch (UnsatisfiedLinkError ex) {
                return false;
            }catch (SecurityException ex) {
                return false;
            }
        }
        return false;
    }

}
