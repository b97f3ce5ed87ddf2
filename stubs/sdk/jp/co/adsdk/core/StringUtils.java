/*
 * Stand-in for the conversion SDK's string helpers.
 */
package jp.co.adsdk.core;

public final class StringUtils {
    private StringUtils() {
    }

    /** Replaces {0}, {1}, ... with the given values. */
    public static String format(String pattern, String[] values) {
        String result = pattern;
        for (int i = 0; i < values.length; i++) {
            result = result.replace("{" + i + "}", values[i] == null ? "" : values[i]);
        }
        return result;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
