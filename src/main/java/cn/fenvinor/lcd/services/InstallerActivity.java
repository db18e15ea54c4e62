/*
 * Installs an APK file named by the launching intent and reports the outcome with a toast.
 * onCreate checks the apkPath extra, then hands the install to a new background thread. That
 * thread posts a success or failure message to UIHandler, which shows the toast on the main
 * thread. The thread also launches the player app when apkName equals MAGIC_PLAYER, then finishes
 * the activity. A missing path or file ends the activity at once with an error toast.
 */
package cn.fenvinor.lcd.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.fenvinor.util.ApkInstaller;

import java.io.File;
import java.lang.ref.WeakReference;

public class InstallerActivity extends AppCompatActivity {

    private static final String TAG = "InstallerActivity";

    /**
     * 软件更新成功消息
     */
    private static final int MSG_INSTALL_SUCCESS = 1;

    /*
     * 软件更新失败消息
     */
    private static final int MSG_INSTALL_FAILED = 2;

    /**
     * 软件包名称.
     */
    private String mApkName;

    /**
     * 更新软件包所在的路径.
     */
    private String mApkPath;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installer);
        DaemonLog.print("InstallerActivity: onCreate");
        // Created on the main thread, so messages sent from the install thread are handled on the
        // main looper.
        mHandler = new UIHandler(this);
        if (initParams()) {
            new Thread(this::executeInstall).start();
        } else {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DaemonLog.print("InstallerActivity: onDestroy");
    }

    /**
     * Only apkPath is checked; apkName may be null, which simply skips the player launch later.
     */
    private boolean initParams() {
        Intent intent = this.getIntent();
        mApkName = intent.getStringExtra("apkName");
        mApkPath = intent.getStringExtra("apkPath");
        if (mApkPath == null) {
            Log.d(TAG, "initParams:: apk path is null!");
            return false;
        }
        File apkFile = new File(mApkPath);
        if (!apkFile.exists()) {
            Log.d(TAG, "initParams:: apk file not exists!");
            return false;
        }
        return true;
    }

    /**
     * Runs off the main thread; the boolean from ApkInstaller.install alone decides which message
     * is posted.
     */
    private void executeInstall() {
        DaemonLog.print("execute install: " + mApkName + ", " + mApkPath);
        boolean success = ApkInstaller.install(mApkPath);
        if (success)
            mHandler.sendEmptyMessage(MSG_INSTALL_SUCCESS);
        else
            mHandler.sendEmptyMessage(MSG_INSTALL_FAILED);
        DaemonLog.print("install " + (success ? "success" : "failed"));
        // The constant is on the left, so a null apkName compares false instead of throwing.
        if (MAGIC_PLAYER.equals(mApkName)) {
            boolean isStart = DaemonUtils.startPlayer(this);
            DaemonLog.print("start player " + (isStart ? "success" : "failed"));
        }
        // Called from the worker thread right after posting, so the toast message may still be
        // handled after finish.
        finish();
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity in memory; once
     * the reference is cleared, the message is dropped.
     */
    private static class UIHandler extends Handler {

        final WeakReference<InstallerActivity> mActivityReference;

        UIHandler(InstallerActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InstallerActivity activity = mActivityReference.get();
            if (activity == null) {
                return;
            }
            // Codes other than the two install results are ignored.
            switch (msg.what) {
                case MSG_INSTALL_SUCCESS:
                    Toast.makeText(activity, "软件更新成功", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_INSTALL_FAILED:
                    Toast.makeText(activity, "软件更新失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    public static final String MAGIC_PLAYER = "MagicPlayer";
}
