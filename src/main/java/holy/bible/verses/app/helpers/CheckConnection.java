/*
 * Reports whether a Wi-Fi or mobile network is currently connected by asking the system
 * ConnectivityManager through the context given at construction.
 */
package holy.bible.verses.app.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.Serializable;

public class CheckConnection implements Serializable {

    Context context;

    public CheckConnection(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiOn = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileOn = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Either transport being connected is enough; a null NetworkInfo, returned when the device
        // doesn't support that network type, counts as not connected.
        if ((wifiOn != null && wifiOn.isConnected()) || (mobileOn != null && mobileOn.isConnected())) {
            return true;
        };
        return false;
    }
}
