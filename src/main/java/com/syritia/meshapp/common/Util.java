package com.syritia.meshapp.common;

/**
 * Small text helpers.
 */
public class Util {

    /**
     * Zero-pads a one-digit number to two digits: "5" gives "05". Other text is returned as is.
     */
    public static String toDoubleString(String s) {
        if (s != null && s.length() == 1) {
            return "0" + s;
        }
        return s;
    }

    /**
     * Minutes as "HH:MM", for example 90 gives "01:30".
     */
    public static String minutesToCountDown(long minutes) {
        return toDoubleString(String.valueOf(minutes / 60)) + ":" + toDoubleString(String.valueOf(minutes % 60));
    }

    /**
     * Compares dotted numeric versions such as "1.0.11".
     */
    public static class CompareApkVersion {

        /**
         * @return &gt; 0 when v1 is newer than v2, 0 when equal, &lt; 0 when older; a null v1 (unknown)
         *         is never newer
         */
        public static int compare(String v1, String v2) {
            if (v1 == null) {
                return -1;
            }
            if (v2 == null) {
                return 1;
            }
            String[] parts1 = v1.trim().split("\\.");
            String[] parts2 = v2.trim().split("\\.");
            for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
                long n1 = i < parts1.length ? number(parts1[i]) : 0;
                long n2 = i < parts2.length ? number(parts2[i]) : 0;
                if (n1 != n2) {
                    return n1 > n2 ? 1 : -1;
                }
            }
            return 0;
        }

        /** The leading digits of a part as a number; none gives 0. */
        private static long number(String part) {
            String digits = part.replaceAll("\\D.*", "");
            return digits.isEmpty() ? 0 : Long.parseLong(digits);
        }
    }
}
