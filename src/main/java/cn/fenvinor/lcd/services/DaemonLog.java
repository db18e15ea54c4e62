/*
 * Sends daemon log lines to the shared LogService, which is pointed once, at class load, to a
 * folder under external storage.
 */
package cn.fenvinor.lcd.services;

import android.os.Environment;

import cn.fenvinor.util.log.LogService;

import java.io.File;

class DaemonLog {

    static {
        LogService.getInstance().setLogDir(getLogDir());
    }

    static void print(String log) {
        LogService.getInstance().print(log);
    }

    private static File getLogDir() {
        final File sdcard = Environment.getExternalStorageDirectory();
        return new File(sdcard, "/MagicPlayer/Log/ServiceLog");
    }
}
