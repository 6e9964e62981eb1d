/*
 * Sends one serial registration request off the main thread. The constructor writes the request
 * code into the shared PostModel. doInBackground then posts code, id and serial, and on status 200
 * passes the reply to serialRegistXML, which writes into GnBInfo. The caller fills szArg2 and
 * szArg3 before execute. PostModel is a single shared object, and the PostStudy constructor also
 * writes szArg1, so a task constructed in between changes what this one sends. The task returns
 * the HTTP status as text, or "" when no entity came back or the request threw.
 */
package gnb.english.app.smart.util;

import android.os.AsyncTask;
import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This posts serial registration code "P312" with the id from szArg2 and the serial from szArg3 of
 * the shared PostModel. On status 200 the reply's result goes to GnBInfo.SerialResistrationResult
 * and its exp text to GnBInfo.serialConfirmFailedMsg.
 */
public class PostSerialRegist extends AsyncTask<Void, Void, String> {

	private static final String TAG = "PostSerialRegist";

	public PostSerialRegist() {
		// The code is set when the task is created, not when it runs. Whatever writes szArg1 after
		// this and before doInBackground is what actually gets sent.
		PostModel.getInstance().szArg1 = "P312";
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpPost mHttpPost = new HttpPost("https://api.learning.example/api/mobile/index.php");
		HttpClient mHttpClient = new DefaultHttpClient();
		String result = "";
		try {
			List<NameValuePair> kvPairs = new ArrayList<NameValuePair>(3);
			kvPairs.add(new BasicNameValuePair("code", PostModel.getInstance().szArg1));
			kvPairs.add(new BasicNameValuePair("um_id", PostModel.getInstance().szArg2));
			kvPairs.add(new BasicNameValuePair("serial", PostModel.getInstance().szArg3));
			mHttpPost.setEntity(new UrlEncodedFormEntity(kvPairs));

			Log.d(TAG, PostModel.getInstance().szArg1 + ", " + PostModel.getInstance().szArg2);
			LocalLog.appendLog(TAG + " - " + PostModel.getInstance().szArg1 + ", " + PostModel.getInstance().szArg2);

			HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
			HttpEntity mHRentity = mHttpResponse.getEntity();
			if (mHRentity != null) {
				// The status is kept as text, for example "404", so the caller can still see it
				// when the reply is not parsed. Only "200" goes on to parsing.
				result = Integer.toString(mHttpResponse.getStatusLine().getStatusCode());
				if (result.equals("200")) {
					GnBInfo.getInstance().SerialResistrationResult = serialRegistXML(mHRentity);
				}
			}
		} catch (Exception e) {
			// Any failure, in the network or in parsing, leaves result where it stood: "" if the
			// failure came before the status was read, the status text if it came after.
			e.printStackTrace();
		}
		return result;
	}

	private String serialRegistXML(HttpEntity httpEntity) throws Exception {
		// Runs before the reply is opened, so the reset happens even when the parsing below
		// throws.
		InitGnBInfo.getInstance().initSerialRegInfo();
		String msg = "";
		XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
		// The reply's bytes are decoded as EUC-KR, as set here.
		xmlPullParser.setInput(httpEntity.getContent(), "euc-kr");
		for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
			if (eventType == XmlPullParser.START_TAG) {
				if (xmlPullParser.getName().equals("result")) {
					// Takes the result tag's first attribute by position, not by name. If the
					// reply has several result tags, the last one wins.
					msg = xmlPullParser.getAttributeValue(0);
				} else if (xmlPullParser.getName().equals("exp")) {
					// nextText returns the text inside exp and leaves the parser on its end tag,
					// so the loop then continues with the next event.
					GnBInfo.getInstance().serialConfirmFailedMsg = xmlPullParser.nextText();
				}
			}
		}
		return msg;
	}
}
