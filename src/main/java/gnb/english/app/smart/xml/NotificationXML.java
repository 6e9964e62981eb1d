/*
 * Downloads the notice list over HTTP and stores each title's text, in order, in a new
 * GnBInfo.notice list. The pull loop stops at the items end tag, logs the list and returns true.
 * Any exception returns false, and the finally block closes the stream on every path.
 */
package gnb.english.app.smart.xml;

import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NotificationXML {

	static final String TAG = "NotificationXML";

	public static NotificationXML xml = null;

	public static NotificationXML getInstance() {

		if (xml == null) {
			xml = new NotificationXML();
		}

		return xml;
	}

	// notice xml open
	public boolean notificationXML() {
		XmlPullParserFactory xmlParserFactory = null;
		XmlPullParser xmlParser = null;
		InputStream is = null;

		try {
			xmlParserFactory = XmlPullParserFactory.newInstance();
			xmlParserFactory.setNamespaceAware(true);
			xmlParser = xmlParserFactory.newPullParser();

			// Android refuses network access on the main thread, so callers must run this method
			// on another thread.
			URL url = new URL("http://notice.example/main/notice_xml.php?app_id=YOUR_APP_ID");
			is = url.openStream();

			xmlParser.setInput(is, "utf-8");

			// A new list is created only after the stream opens. If opening fails, the earlier
			// list stays.
			GnBInfo.getInstance().notice = new ArrayList<String>();

			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xmlParser.getName().equals("title")) {
						// nextText moves the parser to the title's end tag, so the END_TAG case
						// below only sees other closing tags.
						GnBInfo.getInstance().notice.add(xmlParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// The notices are logged only here. If items never closes, the loop ends
					// at END_DOCUMENT and still returns true.
					if (xmlParser.getName().equals("items")) {
						is.close();
						noticeInfoLog();
						return true;
					}
					break;
				}

				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	private void noticeInfoLog() {
		Log.i(TAG, "-----NOTICFICATION-----");
		for (int i = 0; i < GnBInfo.getInstance().notice.size(); i++) {
			Log.i(TAG, "NOTICE : " + GnBInfo.getInstance().notice.get(i));
		}
		Log.i(TAG, "----------");
	}
}
