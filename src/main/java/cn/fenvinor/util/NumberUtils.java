package cn.fenvinor.util;

public class NumberUtils {

    /**
     * The text parsed as clazz (Integer, Long, Short, Byte, Float or Double). Null for null text,
     * text that does not parse as clazz, or another kind of Number.
     */
    public static Number parseNumber(Class<? extends Number> clazz, String text) {
        if (text == null) {
            return null;
        }
        try {
            if (clazz == Integer.class) {
                return Integer.valueOf(text);
            } else if (clazz == Long.class) {
                return Long.valueOf(text);
            } else if (clazz == Short.class) {
                return Short.valueOf(text);
            } else if (clazz == Byte.class) {
                return Byte.valueOf(text);
            } else if (clazz == Float.class) {
                return Float.valueOf(text);
            } else if (clazz == Double.class) {
                return Double.valueOf(text);
            }
        } catch (NumberFormatException ignore) {
        }
        return null;
    }
}
