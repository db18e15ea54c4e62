/*
 * Builds the explicit component names of the separate player app. It wraps launching that app's
 * activity and binding to or unbinding from its service. Any exception becomes a printed stack
 * trace and, where a result is returned, false.
 */
package cn.fenvinor.lcd.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

class DaemonUtils {

    public static final String PACKAGE_PLAYER = "cn.fenvinor.lcd.player";
    public static final String ACTIVITY_PLAYER = PACKAGE_PLAYER + ".PlayerActivity";
    public static final String SERVICE_PLAYER = PACKAGE_PLAYER + ".PlayerService";

    public static boolean startPlayer(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName comp = new ComponentName(PACKAGE_PLAYER, ACTIVITY_PLAYER);
            intent.setClassName(comp.getPackageName(), comp.getClassName());
            // NEW_TASK lets the launch work from a non-activity context, and CLEAR_TOP closes
            // activities stacked above an existing PlayerActivity in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean bindPlayerService(Context context, ServiceConnection connection) {
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName(PACKAGE_PLAYER, SERVICE_PLAYER);
            intent.setClassName(comp.getPackageName(), comp.getClassName());
            // BIND_AUTO_CREATE starts the player service if needed; true only means the request
            // was accepted, and the binder arrives later in onServiceConnected.
            return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void unbindPlayerService(Context context, ServiceConnection connection) {
        try {
            // unbindService throws for a connection that is not bound, which
            // DaemonService.onDestroy can pass in; the catch keeps that from escaping.
            context.unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
