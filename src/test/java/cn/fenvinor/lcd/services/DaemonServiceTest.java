/*
 * Robolectric tests of how DaemonService watches the player: a fake player binder reports a fixed
 * running state, the fake clock is advanced past the service's waits, and each test polls
 * LogService's logcat lines, since the service's work runs off the test thread.
 */
package cn.fenvinor.lcd.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemProperties;

import cn.fenvinor.lcd.core.IMonitorBinder;
import cn.fenvinor.lcd.core.IPlayerBinder;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DaemonServiceTest {

    private static final ComponentName PLAYER_SERVICE =
            new ComponentName("cn.fenvinor.lcd.player", "cn.fenvinor.lcd.player.PlayerService");

    @After
    public void stopMonitorThreads() throws InterruptedException {
        // Threads are found by name, as the test holds no reference to them; each join is capped
        // at 5 s.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("MonitorThread".equals(thread.getName())) {
                thread.interrupt();
                thread.join(5000);
            }
        }
    }

    /** Starts the service beside a player whose state is fixed, and waits until the player exits. */
    private static void startWithExitedPlayer(int state) throws Exception {
        // Binding PLAYER_SERVICE yields this stub, so no player app needs to be installed.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(PLAYER_SERVICE,
                new IPlayerBinder.Stub() {
                    @Override
                    public int getRunningState() {
                        return state;
                    }
                });
        Robolectric.buildService(DaemonService.class).create().startCommand(0, 1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        waitForLog("DaemonService: bindPlayerService: true");
        // Robolectric delivers onServiceConnected through the main looper, so the looper must be
        // idled before that line can be logged.
        shadowOf(Looper.getMainLooper()).idle();
        waitForLog("onServiceConnected: cn.fenvinor.lcd.player.PlayerService");
        waitForLog("player exit, code = " + state);
    }

    private static void waitForLog(String line) throws InterruptedException {
        // At most 100 polls, 100 ms apart, about 10 s; on failure the whole log becomes the
        // assertion message.
        for (int i = 0; i < 100 && !AppTest.serviceLog().contains(line); i++) {
            Thread.sleep(100);
        }
        assertTrue(AppTest.serviceLog(), AppTest.serviceLog().contains(line));
    }

    @Test
    public void exitedPlayerIsRestartedAfterItsDelay() throws Exception {
        startWithExitedPlayer(2);
        // For state 2, 6 more seconds of fake time pass its restart delay; the command's result
        // and its output are expected in one log entry.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        waitForLog("start player execResult exitCode=0\n"
                + "Starting: Intent { cmp=cn.fenvinor.lcd.player/.PlayerActivity }");
    }

    @Test
    public void playerIsNotRestartedWhenThePlatformSaysNo() throws Exception {
        // PlatformTool reads this property by reflection, and "false" is the only value that turns
        // auto start off.
        SystemProperties.set("persist.sys.magicplayer.autostart", "false");
        startWithExitedPlayer(2);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        waitForLog("Magic player power on does not start automatically");
        assertFalse(AppTest.serviceLog().contains("start player execResult"));
    }

    @Test
    public void stateZeroWaitsLongerThanAMinute() throws Exception {
        startWithExitedPlayer(0);
        // 61 s of fake time plus 3.5 s of real time still gives no start, so state 0 waits longer
        // than that.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        Thread.sleep(3500);
        assertFalse(AppTest.serviceLog().contains("start player"));
    }

    @Test
    public void monitorBinderAnswers100LocallyAndThroughTransact() throws RemoteException {
        IBinder binder = Robolectric.buildService(DaemonService.class).create().get().onBind(new Intent());
        assertEquals(100, IMonitorBinder.Stub.asInterface(binder).getMonitorState());
        // This forwarding Binder has no local interface, so asInterface has to build a proxy and
        // the call travels through parcels.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        };
        assertNull(remote.queryLocalInterface("cn.fenvinor.lcd.core.IMonitorBinder"));
        assertEquals(100, IMonitorBinder.Stub.asInterface(remote).getMonitorState());
    }
}
