/*
 * Network checks. isConnected defers to the framework's Utils.isNetworkConnected, while the mobile
 * and Wi-Fi checks read the active network and need it to be connected and of that exact type.
 */
package com.lantevo.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.thisisaim.framework.utils.Utils;

public class ConnectivityUtils {

    public static boolean isConnected(Context context) {
        return Utils.isNetworkConnected(context);
    }

    public static boolean isConnectedMobile(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isConnectedWifi(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    private static boolean isConnected(Context context, int type) {
        NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // With no active network the result is false; when Wi-Fi and mobile are both up, only the
        // type of the active one matches.
        return info != null && info.isConnected() && info.getType() == type;
    }
}
