// Stand-in for the common SDK's class of this name, which the host app brings: only isOnline.
package com.umeng.commonsdk.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class UMFrUtils {
    public static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
