/*
 * Keeps the Application passed to init in a static field and serves it and its system services to
 * any caller; init must run first, or the service getters throw NullPointerException.
 */
package cn.fenvinor.util;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

public class AppDelegate {

    private static Application sContext;

    public static void init(Application context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Object getSystemService(String name) {
        return sContext.getSystemService(name);
    }

    public static WifiManager getWifiManager() {
        return (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
    }
}
