package gnb.english.app.smart.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Asks the media scanner to index a file or folder, so that it shows on a connected computer.
 */
public class MediaScanning {

	public MediaScanning(Context context, File file){
		MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
	}
}
