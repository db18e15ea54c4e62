package cn.fenvinor.util;

import android.util.Log;

public class ApkInstaller {

    private static final String TAG = "ApkInstaller";

    /**
     * Installs the APK in place through the root shell. True only when pm reports Success.
     */
    public static boolean install(String apkPath) {
        CommandLine.ExecResult result = CommandLine.suExec("pm install -r " + CommandLine.quote(apkPath));
        Log.d(TAG, "pm install -r " + apkPath + " >>> " + result);
        return result.output != null && result.output.contains("Success");
    }
}
