/*
 * Reports whether the device has a usable mobile or Wi-Fi connection, and logs what it finds.
 */
package app.attend.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import kr.ac.welvonix.attend.SLog;

public abstract class NetworkUtils {

    private static final String TAG = "j";

    /**
     * Returns false for a null context, for no active network, or for an active network that is
     * neither mobile nor Wi-Fi, such as Ethernet; otherwise it returns true when that network is
     * connected or still connecting. It never returns null despite the boxed type.
     */
    public static Boolean isNetworkAvailable(Context context) {
        SLog.v(TAG, ">>");
        boolean isConnected = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    isConnected = networkInfo.isConnectedOrConnecting();
                }

                SLog.v(TAG, " ++ typeName=" + networkInfo.getTypeName() + ", type=" + networkInfo.getType());
            }
        }

        SLog.v(TAG, " ++ context=" + context + ", isAvailable=" + isConnected);
        SLog.v(TAG, "<<");
        return isConnected;
    }
}
