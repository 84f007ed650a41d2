/*
 * Reports whether ConnectivityManager has an active network that is connected; with no active
 * network, getActiveNetworkInfo returns null and the result is false.
 */
package com.telvotia.icliniq.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetCheck {
    // whether a network connection is up
    public boolean netcheck(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
