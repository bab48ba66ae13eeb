package com.lantevo.base.utils;

import java.util.Locale;

public class MetroUtils {

    /**
     * Megabytes with one decimal, such as "12.5Mb".
     */
    public static String bytes2String(long bytes) {
        return String.format(Locale.US, "%.1fMb", bytes / (1024.0 * 1024.0));
    }
}
