package cn.fenvinor.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtils {

    /**
     * The version name of the context's own package, or null when the package manager does not
     * know it.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
