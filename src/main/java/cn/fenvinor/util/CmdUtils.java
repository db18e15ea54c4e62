package cn.fenvinor.util;

import android.util.Log;

public class CmdUtils {

    private static final String TAG = "CmdUtils";

    /**
     * Needs root through su. The path is single-quoted, so the shell takes it as one word.
     */
    public static void chmod777(String path) {
        String cmd = "chmod 777 " + CommandLine.quote(path);
        CommandLine.ExecResult result = CommandLine.suExec(cmd);
        Log.d(TAG, "chmod 777 " + path + " >>> " + result.exitCode);
    }
}
