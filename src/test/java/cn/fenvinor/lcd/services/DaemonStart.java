package cn.fenvinor.lcd.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;

import cn.fenvinor.util.FileUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app as Android would, with Robolectric as the host. Not a test of its own
 * (mvn test leaves it out); run it with mvn -q test -Dtest=DaemonStart.
 */
@RunWith(RobolectricTestRunner.class)
public class DaemonStart {

    @Test
    public void run() throws Exception {
        // Robolectric has created DaemonApplication from the manifest; the player app is not installed here.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(
                new ComponentName("cn.fenvinor.lcd.player", "cn.fenvinor.lcd.player.PlayerService"));
        Robolectric.buildService(DaemonService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Robolectric.buildActivity(MainActivity.class).create();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        // past the 5 s bind wait, then two rounds of the watchdog, 3 s apart
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        Thread.sleep(6500);

        File logDir = new File(Environment.getExternalStorageDirectory(), "MagicPlayer/Log/ServiceLog");
        for (File file : FileUtils.listFiles(logDir, null, false)) {
            System.out.println("Service log " + file + ":");
            System.out.print(FileUtils.readText(file));
        }
    }
}
