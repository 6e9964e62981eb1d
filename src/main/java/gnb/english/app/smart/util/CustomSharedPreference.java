/*
 * Reads and writes boolean, int and String values by key in the app-private preferences file named
 * "pref". Each call first fetches the SharedPreferences again through setSP, and each write is
 * saved with commit, which writes to disk before it returns.
 */
package gnb.english.app.smart.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CustomSharedPreference {

	private Context mContext;
	private SharedPreferences pref;

	public CustomSharedPreference(Context context) {
		this.mContext = context;
	}

	public boolean GetSPBoolean(String key, boolean def) {
		setSP();
		return pref.getBoolean(key, def);
	}

	public void SetSPBoolean(String key, boolean value) {
		setSP();
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public int GetSPInt(String key, int def) {
		setSP();
		return pref.getInt(key, def);
	}

	public void SetSPInt(String key, int value) {
		setSP();
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * def is returned when the key is absent; a key stored under another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public String GetSPString(String key, String def) {
		setSP();
		return pref.getString(key, def);
	}

	public void SetSPString(String key, String value) {
		setSP();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void RemoveSP(String key) {
		setSP();
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(key);
		editor.commit();
	}

	private void setSP() {
		if (pref != null) {
			pref = null;
		}
		// Within one process, Android returns the same cached instance for the same name, so
		// fetching it on each call reads the same data.
		pref = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
	}

}
