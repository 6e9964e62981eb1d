/*
 * Parses the login response and copies user, campus and date fields into GnBInfo. loginXML reads
 * the stream with a pull parser and checks each start tag against six names. The result attribute
 * becomes the return value and is also stored in LoginResult. loginInfoLog then writes out
 * whatever those fields hold, including values left from an earlier login when a tag is absent.
 */
package gnb.english.app.smart.xml;

import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginXML {

	static final String TAG = "LoginXML";

	public static LoginXML xml = null;

	public static LoginXML getInstance() {

		if (xml == null) {
			xml = new LoginXML();
		}

		return xml;
	}

	public String loginXML(HttpEntity httpEntity) {

		XmlPullParserFactory xmlParserFactory = null;
		XmlPullParser xmlParser = null;
		InputStream inStream = null;
		// Stays empty if the result tag is missing or if parsing fails before reaching it.
		String result = "";

		try {

			xmlParserFactory = XmlPullParserFactory.newInstance();

			xmlParserFactory.setNamespaceAware(true);
			
			xmlParser = xmlParserFactory.newPullParser();

			inStream = httpEntity.getContent();
			xmlParser.setInput(inStream, "euc-kr");

			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xmlParser.getName().equals("result")) {
						result = xmlParser.getAttributeValue(0);
						Log.i(TAG, "LOGIN RESULT : " + result);
					}
					if (xmlParser.getName().equals("exp")) {
						GnBInfo.getInstance().loginExp = xmlParser.nextText();
					}
					// usr carries gender, age and flag as its first three attributes, read by
					// position, and the user name as its text. nextText must come after the
					// attribute reads because it moves the parser to the end tag.
					if (xmlParser.getName().equals("usr")) {
						GnBInfo.getInstance().gender = xmlParser.getAttributeValue(0);
						GnBInfo.getInstance().age = xmlParser.getAttributeValue(1);
						GnBInfo.getInstance().flag = xmlParser.getAttributeValue(2);
						GnBInfo.getInstance().user = xmlParser.nextText();
					}
					if (xmlParser.getName().equals("campus")) {
						// campus, today and yesterday each pair one attribute with a text value,
						// read in that order for the same reason.
						GnBInfo.getInstance().campusCode = xmlParser.getAttributeValue(0);
						GnBInfo.getInstance().campus = xmlParser.nextText();
					}
					if (xmlParser.getName().equals("today")) {
						GnBInfo.getInstance().thisWeek = xmlParser.getAttributeValue(0);
						GnBInfo.getInstance().today = xmlParser.nextText();
					}
					if (xmlParser.getName().equals("yesterday")) {
						GnBInfo.getInstance().lastWeek = xmlParser.getAttributeValue(0);
						GnBInfo.getInstance().yesterday = xmlParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = xmlParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Runs on both the success and the failure path.
		GnBInfo.getInstance().LoginResult = result;
		loginInfoLog();
		return result;
	}

	private void loginInfoLog() {
		Log.i(TAG, "LOGIN ERROR : " + GnBInfo.getInstance().loginExp);
		Log.i(TAG, "------USER INFO------");
		Log.i(TAG, "USER : " + GnBInfo.getInstance().user);
		Log.i(TAG, "GENDER : " + GnBInfo.getInstance().gender);
		Log.i(TAG, "AGE : " + GnBInfo.getInstance().age);
		Log.i(TAG, "FLAG : " + GnBInfo.getInstance().flag);

		Log.i(TAG, "------CAMPUS INFO------");
		Log.i(TAG, "CAMPUS : " + GnBInfo.getInstance().campus);
		Log.i(TAG, "CAMPUS CODE : " + GnBInfo.getInstance().campusCode);

		Log.i(TAG, "------DATE INFO------");
		Log.i(TAG, "THIS WEEK : " + GnBInfo.getInstance().thisWeek);
		Log.i(TAG, "TODAY : " + GnBInfo.getInstance().today);
		Log.i(TAG, "LAST WEEK : " + GnBInfo.getInstance().lastWeek);
		Log.i(TAG, "YESTERDAY : " + GnBInfo.getInstance().yesterday);
	}
}
