// Stand-in for the radio framework's logger (not served).
package com.thisisaim.framework.utils;

public class Log {
    public static void d(String message) {
        android.util.Log.d("AIM", message);
    }
}
