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

		// Type 0 is mobile and type 1 is Wi-Fi. Wi-Fi is checked only when mobile is not up, and a
		// connection still being set up counts as connected.
		if (cManager.getNetworkInfo(0) != null) {
			mobile = cManager.getNetworkInfo(0).isConnectedOrConnecting();
			Log.i(TAG, "IS 3G CONNECTED? " + mobile);
		} 
		if (!mobile && cManager.getNetworkInfo(1) != null) { 
			wifi = cManager.getNetworkInfo(1).isConnectedOrConnecting();
			Log.i(TAG, "IS WIFI CONNECTED? " + wifi);
			return wifi;
		} 
		return mobile;

	}

}
