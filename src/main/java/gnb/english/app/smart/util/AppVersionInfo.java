package gnb.english.app.smart.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's versionName, "" when it can't be read.
 */
public class AppVersionInfo {

	public static String getAppVersion(Context context){
		try{
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		}catch(PackageManager.NameNotFoundException e){
			return "";
		}
	}
}
