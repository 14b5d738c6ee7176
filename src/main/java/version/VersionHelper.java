package version;

import android.content.Context;
import android.content.pm.PackageManager;

public final class VersionHelper {

    private VersionHelper() {
    }

    /**
     * The manifest's versionName, or an empty text when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
