/*
 * Robolectric tests of app launch, the launcher and message screens, and the service log file,
 * checked through recorded logcat lines, started services and toasts. serviceLog is shared with
 * the other service test classes, which poll it for the lines they expect.
 */
package cn.fenvinor.lcd.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;


import cn.fenvinor.util.FileUtils;
import cn.fenvinor.util.log.LogService;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** What LogService has sent to logcat in this test, one line each. */
    static String serviceLog() {
        // Rebuilt on each call from every line ShadowLog holds for the tag, each followed by a
        // newline so a check can match the end of a line.
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogService")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void appStartLogsVersionAndStartsDaemonService() {
        // Robolectric has already created the manifest's application, so its launch log and its
        // service start are recorded before this line runs.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DaemonApplication);
        assertTrue(serviceLog().contains("Daemon app launched >>>>>> 1.3.8.0\n"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DaemonService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void launcherToastsVersionAndFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("Magic Services 1.3.8.0", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageScreenToastsTextOfCode() {
        // Code 1 with a message gives a fixed text joined to the message by a colon; code 4 alone
        // gives a fixed text; a message without a code is shown as it stands.
        assertEquals("操作成功:abc", toastOfMessage(new Intent().putExtra("code", 1).putExtra("message", "abc")));
        assertEquals("文件已损坏", toastOfMessage(new Intent().putExtra("code", 4)));
        assertEquals("plain", toastOfMessage(new Intent().putExtra("message", "plain")));
    }

    private static String toastOfMessage(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), MessageActivity.class);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void serviceLogLinesGoToTheDaysFile() {
        // Deleting the folder first keeps files from earlier runs out of the count below.
        File dir = new File(Environment.getExternalStorageDirectory(), "MagicPlayer/Log/ServiceLog");
        FileUtils.deleteFileOrDir(dir);
        LogService.getInstance().setLogDir(dir);
        DaemonLog.print("first line");
        DaemonLog.print("second line");
        List<File> files = FileUtils.listFilesSortRecent(dir);
        // Both lines are written on the same day, so LogService puts them into one dated file.
        assertEquals(1, files.size());
        String text = FileUtils.readText(files.get(0));
        // The pattern mirrors LogService's stamp and layout; matches() needs the whole file to
        // fit, so any extra or partial line fails.
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} first line\n"
                + "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} second line\n"));
    }
}
