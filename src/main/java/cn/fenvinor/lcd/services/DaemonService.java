/*
 * Keeps a separate player app alive. Each start binds to the player's PlayerService and ensures
 * one MonitorThread is running. Every 3 s, that thread either reads the running state through
 * IPlayerBinder or retries the bind when no binder is held. When the state stops showing the
 * player as running, the thread records the exit time. Once a delay chosen from the state bits has
 * passed, it restarts the player activity with "am start" through CommandLine.suExec, at most
 * three times per exit. The ServiceConnection callbacks write mPlayerBinder and the monitor thread
 * reads it.
 */
package cn.fenvinor.lcd.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import cn.fenvinor.lcd.core.IMonitorBinder;
import cn.fenvinor.lcd.core.IPlayerBinder;
import cn.fenvinor.util.CommandLine;
import cn.fenvinor.util.PlatformTool;

public class DaemonService extends Service {

    private static final String TAG = "DaemonService";

    /**
     * Poll period in ms; the restart delays are checked only at this granularity, so a 5000 ms
     * delay is first exceeded on the second poll after an exit is recorded.
     */
    private static final int LOOP_INTERVAL = 3000;
    private static final int PULL_UP_DELAY = 5000;
    /**
     * 60000 ms, and MAX_DAEMONS_EXIT_TIME is 180000 ms.
     */
    private static final int MAX_EXIT_TIME = PULL_UP_DELAY * 12;
    private static final int MAX_DAEMONS_EXIT_TIME = PULL_UP_DELAY * 36;
    private static final int MAX_PULL_UP_COUNT = 3;

    /**
     * Window in ms after a successful bindService during which further bind attempts are skipped
     * while the connection is pending.
     */
    private static final int MAX_CONNECT_TIME = 5000;

    // magic player
    private boolean mPlayerExit;
    /**
     * Elapsed-realtime mark of the exit, moved forward after each restart so the next attempt
     * waits the full delay again.
     */
    private long mPlayerExitTime;
    private int mPullUpCount;
    private IPlayerBinder mPlayerBinder;

    // monitor
    private Thread mMonitorThread;
    private long mLastBindTime;

    @Override
    public void onCreate() {
        super.onCreate();
        DaemonLog.print("DaemonService: onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMonitorThread != null) {
            mMonitorThread.interrupt();
        }
        // Runs even if no bind ever succeeded; DaemonUtils catches what unbindService throws in
        // that case.
        DaemonUtils.unbindPlayerService(this, mServiceConnection);
        DaemonLog.print("DaemonService: onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        DaemonLog.print("DaemonService: onBind");
        bindPlayerService();
        return new MyBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DaemonLog.print("DaemonService: onStartCommand");
        bindPlayerService();
        startLoopThread();
        // Asks the system to recreate the service after it is killed, which brings monitoring back
        // through this method.
        return START_STICKY;
    }

    private void startLoopThread() {
        // This method can run many times; a new thread is made only when none is alive, so only
        // one loop polls at a time.
        if (mMonitorThread == null || !mMonitorThread.isAlive()) {
            mMonitorThread = new Thread(this::loop);
            mMonitorThread.setName("MonitorThread");
            mMonitorThread.start();
        }
    }

    private void loop() {
        while (!Thread.interrupted()) {
            // Read once into a local because the connection callbacks can null the field between
            // the check and the call.
            IPlayerBinder binder = mPlayerBinder;
            if (binder != null) {
                try {
                    int running = binder.getRunningState();
                    processRunningState(running);
                } catch (RemoteException e) {
                    // A failed call leaves the binder in place; only the connection callbacks
                    // clear it.
                    e.printStackTrace();
                }
            } else {
                bindPlayerService();
            }
            try {
                Thread.sleep(LOOP_INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private void processRunningState(int running) {
        // Bit 0 set or exactly 100 counts as running; any other value, for example 2, counts as
        // exited.
        if (((running & 0x1) != 0x0) || (running == 100)) {
            if (mPlayerExit) {
                mPlayerExit = false;
                DaemonLog.print("player resume running.");
            }
        } else {
            if (!mPlayerExit) {
                mPlayerExit = true;
                // The first non-running report only records the exit and resets the restart count,
                // so no restart happens on this poll.
                mPullUpCount = 0;
                mPlayerExitTime = SystemClock.elapsedRealtime();
                DaemonLog.print("player exit, code = " + running);
            } else {
                // state bits decide how long to wait before pulling the player up again
                int condition;
                // Example delays: a state of 2 waits 5000 ms, 4 waits 60000 ms and 0 waits 180000
                // ms; bit 1 takes priority over bit 2, and the state is re-read each poll, so the
                // wait can change while the player is down.
                if (((running >> 1) & 0x1) != 0x0) {
                    condition = PULL_UP_DELAY;
                } else if (((running >> 2) & 0x1) != 0x0) {
                    condition = MAX_EXIT_TIME;
                } else {
                    condition = MAX_DAEMONS_EXIT_TIME;
                }
                // Example: state 2 is first reported at 0 s; the polls at 3 s and 6 s measure 3000
                // and 6000 ms, so the first restart happens at 6 s, the next at 12 s and the third
                // at 18 s, after which the count blocks further attempts until the player runs and
                // exits again.
                if (SystemClock.elapsedRealtime() - mPlayerExitTime > condition
                        && mPullUpCount < MAX_PULL_UP_COUNT) {
                    boolean autoStart = PlatformTool.isMagicPlayerAutoStart();
                    if (autoStart) {
                        String cmd = "am start cn.fenvinor.lcd.player/.PlayerActivity";
                        CommandLine.ExecResult execResult = CommandLine.suExec(cmd);
                        DaemonLog.print("start player execResult " + execResult);
                        mPullUpCount++;
                        mPlayerExitTime = SystemClock.elapsedRealtime();
                    } else {
                        // With auto-start off, neither the count nor the mark changes, so this
                        // line is logged on every poll until the player runs again.
                        DaemonLog.print("Magic player power on does not start automatically ");
                    }
                }
            }
        }
    }

    /**
     * Called from the main thread through lifecycle and connection callbacks, and from the monitor
     * thread.
     */
    private void bindPlayerService() {
        IPlayerBinder binder = mPlayerBinder;
        if (binder != null) {
            Log.d(TAG, "bindPlayerService:: already bound.");
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long time = now - mLastBindTime;
        // mLastBindTime starts at 0, so the first call measures from boot and goes ahead.
        if (time > 0 && time < MAX_CONNECT_TIME) {
            Log.d(TAG, "bindPlayerService: wait connecting..");
            return;
        }
        boolean success = DaemonUtils.bindPlayerService(this, mServiceConnection);
        DaemonLog.print("DaemonService: bindPlayerService: " + success);
        // A failed bind leaves the mark unchanged, so the monitor thread tries again on its next
        // poll.
        if (success) {
            mLastBindTime = SystemClock.elapsedRealtime();
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DaemonLog.print("onServiceConnected: " + name.getClassName());
            // For a service in another process this gives a Proxy, so each getRunningState call
            // blocks the monitor thread until the player replies.
            mPlayerBinder = IPlayerBinder.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DaemonLog.print("onServiceDisconnected: " + name.getClassName());
            mPlayerBinder = null;
            // The 5000 ms window counts from the last successful bind, so this attempt may be
            // skipped; the monitor thread then retries when it sees the null binder.
            bindPlayerService();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            // The dead binding is released first, then a new bind is attempted under the same 5000
            // ms rule.
            unbindService(mServiceConnection);
            mPlayerBinder = null;
            bindPlayerService();
        }
    };

    /**
     * Answers clients that bind to this service with 100, the same value processRunningState
     * treats as running.
     */
    private static class MyBinder extends IMonitorBinder.Stub {
        @Override
        public int getMonitorState() throws RemoteException {
            return 100;
        }
    }
}
