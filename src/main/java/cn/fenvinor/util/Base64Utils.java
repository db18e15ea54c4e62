/*
 * Wraps Android Base64 so that any failure is printed and returned as null instead of thrown.
 */
package cn.fenvinor.util;

import android.util.Base64;

public class Base64Utils {

    public static String encode(byte[] input) {
        try {
            // NO_WRAP puts the whole result on one line with no line breaks.
            return Base64.encodeToString(input, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decode(String input) {
        try {
            // Malformed input makes decode throw IllegalArgumentException, which ends here as
            // null.
            return Base64.decode(input, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encodeToString(String input) {
        try {
            // getBytes uses the platform default charset, as does new String in decodeToString.
            return Base64.encodeToString(input.getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decodeToString(String input) {
        try {
            byte[] data = Base64.decode(input, Base64.DEFAULT);
            return new String(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
