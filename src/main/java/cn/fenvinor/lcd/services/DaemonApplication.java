/*
 * Runs process-wide startup for the daemon app. It stores the Application instance as early as
 * possible and checks three network and storage permissions, passing a pm grant command to
 * CommandLine.suExec for each one not yet held. It then logs the app version and starts
 * DaemonService. Because this runs whenever the process is created, opening any of the app's
 * activities also starts the service.
 */
package cn.fenvinor.lcd.services;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import cn.fenvinor.util.AndroidUtils;
import cn.fenvinor.util.CommandLine;

import java.util.ArrayList;
import java.util.List;

public class DaemonApplication extends Application {

    private static final String TAG = "DaemonApplication";

    private static Application sApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here rather than in onCreate so getApp already returns this instance to code that
        // runs during onCreate.
        sApplication = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Grants are attempted before the first DaemonLog.print, whose log folder is on external
        // storage.
        grantSelfPermissions();
        DaemonLog.print("Daemon app launched >>>>>> " + AndroidUtils.getAppVersion(this));
        try {
            Intent i = new Intent(this, DaemonService.class);
            // A failed start is only printed; nothing else retries it from here.
            startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Application getApp() {
        return sApplication;
    }

    private void grantSelfPermissions() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.INTERNET);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String packageName = this.getPackageName();
        for (String permission : permissionList) {
            int checkOp = ContextCompat.checkSelfPermission(this, permission);
            if (checkOp != PackageManager.PERMISSION_GRANTED) {
                String cmd = "pm grant " + packageName + " " + permission;
                // The result is only logged, so a failed grant leaves the permission missing
                // without stopping startup.
                CommandLine.ExecResult execResult = CommandLine.suExec(cmd);
                Log.d(TAG, "grant permission: " + permission + " > " + execResult);
            }
        }
    }
}
