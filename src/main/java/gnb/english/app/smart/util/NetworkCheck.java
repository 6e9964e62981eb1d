package gnb.english.app.smart.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

public class NetworkCheck {
	final static String TAG = "NetworkCheck";

	public static boolean checkNetwork(Context context) {
		boolean mobile = false; 
		boolean wifi = false; 

		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 

		// Wi-Fi is checked only when mobile is not up, and a
		// connection still being set up counts as connected.
		if (cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
			Log.i(TAG, "IS 3G CONNECTED? " + mobile);
		} 
		if (!mobile && cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) { 
			wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
			Log.i(TAG, "IS WIFI CONNECTED? " + wifi);
			return wifi;
		} 
		return mobile;

	}

}
