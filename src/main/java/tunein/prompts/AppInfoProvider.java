package tunein.prompts;

import android.content.pm.PackageManager;

import tunein.library.common.TuneIn;

/**
 * Reads the app's last update time from the package manager.
 */
public class AppInfoProvider implements IAppInfoProvider {
    @Override
    public long getUpdatedTime() {
        try {
            return TuneIn.get().getPackageManager().getPackageInfo(TuneIn.get().getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
