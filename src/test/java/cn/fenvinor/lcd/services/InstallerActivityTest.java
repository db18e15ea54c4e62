/*
 * Robolectric tests of InstallerActivity as another app would start it, with apkName and apkPath
 * extras: a player APK, a file that is no APK, and a missing path or file. Each test waits for the
 * activity to finish, then checks the toast and any activity it started.
 */
package cn.fenvinor.lcd.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.fenvinor.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstallerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts InstallerActivity as another app would, and waits for its install to end. */
    private static Activity install(String apkName, String apkPath) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallerActivity.class)
                .putExtra("apkName", apkName).putExtra("apkPath", apkPath);
        Activity activity = Robolectric.buildActivity(InstallerActivity.class, intent).create().get();
        // Polls up to about 10 s for finish, then idles the main looper so work posted to it, such
        // as the toast, has run before the checks.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void playerApkIsInstalledAndPlayerStarted() throws Exception {
        File apk = folder.newFile("Magic Player.apk");
        // A zip with a single one-byte manifest entry serves as the APK; the test expects it to
        // count as a successful install.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(1);
        }
        // The name MagicPlayer is what the test expects to lead to the player screen being started
        // afterwards, unlike Other below.
        Activity activity = install("MagicPlayer", apk.getPath());
        assertEquals("软件更新成功", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.fenvinor.lcd.player.PlayerActivity", started.getComponent().getClassName());
    }

    @Test
    public void fileThatIsNoApkFailsAndStartsNothing() throws Exception {
        File notApk = folder.newFile("notes.txt");
        FileUtils.writeText("not a zip", notApk);
        Activity activity = install("Other", notApk.getPath());
        assertEquals("软件更新失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingPathOrFileIsAParameterError() throws Exception {
        // Covers both a null path and a path to no file; each must fail before any install is
        // logged.
        for (String path : new String[]{null, new File(folder.getRoot(), "none.apk").getPath()}) {
            install("MagicPlayer", path);
            assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
            // serviceLog gathers lines from the whole test, so this also covers the first pass of
            // the loop.
            assertFalse(AppTest.serviceLog().contains("execute install"));
        }
    }
}
