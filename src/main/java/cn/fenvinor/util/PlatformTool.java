package cn.fenvinor.util;

import java.lang.reflect.Method;

public class PlatformTool {

    private static final String PROP_MAGIC_PLAYER_AUTO_START = "persist.sys.magicplayer.autostart";

    /**
     * Whether the platform lets the player start by itself. android.os.SystemProperties is hidden,
     * so it is called by reflection. False only when the property says "false"; unset or
     * unreadable gives true.
     */
    public static boolean isMagicPlayerAutoStart() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, PROP_MAGIC_PLAYER_AUTO_START, "true");
            return !"false".equals(value);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
