/*
 * Launcher entry that only shows the app version in a toast and closes; opening it also creates
 * the process, whose DaemonApplication starts DaemonService.
 */
package cn.fenvinor.lcd.services;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cn.fenvinor.util.AndroidUtils;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DaemonLog.print("MainActivity: onCreate");
        Toast.makeText(this, "Magic Services " + AndroidUtils.getAppVersion(this), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DaemonLog.print("MainActivity: onDestroy");
    }
}
