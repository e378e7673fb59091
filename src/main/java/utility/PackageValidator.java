package utility;

import android.content.Context;
import android.os.Process;

import java.util.Arrays;

/**
 * Decides which apps may browse the media library: this app, the system, and the known media
 * browser clients (Android Auto, Wear), each only under its own uid.
 */
public class PackageValidator {
    private static final String[] KNOWN_CLIENTS = {
            "com.google.android.projection.gearhead",
            "com.google.android.wearable.app",
            "com.google.android.autosimulator"
    };

    public PackageValidator(Context context) {
    }

    public boolean isCallerAllowed(Context context, String callingPackage, int callingUid) {
        if (callingUid == Process.myUid() || callingUid == Process.SYSTEM_UID) {
            return true;
        }
        String[] packages = context.getPackageManager().getPackagesForUid(callingUid);
        if (packages == null || !Arrays.asList(packages).contains(callingPackage)) {
            return false;
        }
        return Arrays.asList(KNOWN_CLIENTS).contains(callingPackage);
    }
}
