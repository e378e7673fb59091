/*
 * Static logging facade whose methods mostly have empty bodies, so calls to them write nothing.
 * Only the three-argument e and i overloads can reach android.util.Log, and only when their flag
 * is false. The two-argument e and i forms pass true and so also log nothing. getTag gives callers
 * a tag built from a class.
 */
package tunein.log;

import android.util.Log;

public class LogHelper {

    public static void d(String accountTag, String message) {
    }

    public static void d(String accountTag, String message, Object params) {
    }

    public static void d(String accountTag, String message, Object param1, Object param2) {
    }

    public static void d(String accountTag, String message, Object param1, Object param2, Object param3) {
    }

    public static void d(String accountTag, String message, Object param1, Object param2, Object param3, Object param4) {
    }

    public static void d(String accountTag, String message, Throwable throwable) {
    }


    public static void e(String accountTag, String errorMessage) {
        // Passes true, so the overload below returns before calling Log.e and nothing is logged.
        e(accountTag, errorMessage, true);
    }

    public static void e(String accountTag, String errorMessage, Throwable throwable) {
    }

    public static void e(String mTag, String errorMessage, boolean isTest) {
        // Only a false flag reaches Log.e; true returns at once.
        if ( isTest ) {
            return;
        }
        Log.e(mTag, errorMessage);
    }

    public static String getTag(Class theClass) {
        // getSimpleName drops the package, so tunein.log.LogHelper gives the tag LogHelper.
        return theClass.getSimpleName();
    }

    public static void i(String accountTag, String message) {
        // Passes true, so the overload below returns early and Log.i is never reached from here.
        i(accountTag, message, true);
    }

    public static void i(String accountTag, String message, boolean isTest) {
        boolean tests = isTest;
        if (tests) {
            return;
        }
        Log.i(accountTag, message);
    }

    public static void w(String accountTag, String logMessage) {
    }

    public static void w(String accountTag, String logMessage, Throwable throwable) {
    }
}
