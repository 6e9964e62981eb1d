/*
 * Both public methods take the same path. It asks the package manager for the package's launch
 * intent and starts it. When there is none, it starts a market details view for that package name
 * instead, so one tap either opens the app or its store page.
 */
package gnb.english.app.smart.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens another of our apps, or its store page when it is not installed.
 */
public class SwitchApplication {
	public static SwitchApplication switchApplication;

	public static SwitchApplication getInstance(){
		if(switchApplication == null){
			switchApplication = new SwitchApplication();
		}
		return switchApplication;
	}

	public void startVocaApplication(Activity activity, String packageName){
		startApplication(activity, packageName);
	}

	public void startListenApplication(Activity activity, String packageName){
		startApplication(activity, packageName);
	}

	private void startApplication(Activity activity, String packageName){
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if(intent == null){
			// getLaunchIntentForPackage returns null when the package has no launchable activity.
			// For example, an absent "gnb.voca" turns into a view intent on its market details
			// page.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		}
		activity.startActivity(intent);
	}
}
