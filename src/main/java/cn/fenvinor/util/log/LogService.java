package cn.fenvinor.util.log;

import android.util.Log;

import cn.fenvinor.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sends each line to logcat and appends it, stamped with date and time, to the file of that day
 * in the log folder. Lines from several threads are written one at a time.
 */
public final class LogService {

    private static final String TAG = "LogService";

    private static final LogService INSTANCE = new LogService();

    private File mLogDir;

    private LogService() {
    }

    public static LogService getInstance() {
        return INSTANCE;
    }

    public synchronized void setLogDir(File logDir) {
        mLogDir = logDir;
    }

    /**
     * I/O failures are printed, not thrown. Without a log folder the line goes to logcat only.
     */
    public synchronized void print(String log) {
        Log.i(TAG, log);
        if (mLogDir == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // one file a day, named by the stamp's date
        File file = new File(FileUtils.mkdirsIfNotExists(mLogDir), time.substring(0, 10) + ".log");
        try (FileOutputStream fos = new FileOutputStream(file, true)) {
            fos.write((time + " " + log + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
