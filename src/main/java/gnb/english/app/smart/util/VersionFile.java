/*
 * Writes the selected book's version string into version.ver in that book's install folder and
 * returns true. On an I/O failure it sets the shared install status to VERSION_FAIL and returns
 * false.
 */
package gnb.english.app.smart.util;

import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VersionFile {
	
	
	public boolean makeVersionFile() {
		
		Log.d("UNZIP", "MAKE VERSION FILE [" + GnBInfo.getInstance().selectedBookVersion + "]");
		String fileName = GnBInfo.getInstance().dirPath + GnBInfo.getInstance().selectedBookCode + "/version.ver";
		File file = new File(fileName);
		try {
			// The book folder must already exist, because FileOutputStream does not create parent
			// directories.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(GnBInfo.getInstance().selectedBookVersion.getBytes());
			} finally {
				fos.close();
			}
			return true;
		} catch (IOException e) {
			GnBInfo.getInstance().currentInstallStatus = "VERSION_FAIL";
			e.printStackTrace();
		}
		return false;
	}

}
