/*
 * Uploads one study record off the main thread. The caller fills every SendModel field, including
 * the code in szArg1, since this task sets none. doInBackground posts all eleven fields as a form
 * and, on status 200, stores what SendStudyInfoXML reads from the reply. The task returns the HTTP
 * status as text, or "" when no entity came back or the request threw.
 */
package gnb.english.app.smart.util;

import android.os.AsyncTask;
import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.xml.SendStudyInfoXML;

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

/**
 * This posts one study record, code "P452", from the fields of the shared SendModel. On status 200
 * the reply's result goes to GnBInfo.SendStudyInfoXMLResult.
 */
public class SendStudyInfo extends AsyncTask<Void, Void, String> {

	private static final String TAG = "SendStudyInfo";

	@Override
	protected String doInBackground(Void... params) {
		HttpPost mHttpPost = new HttpPost("https://api.learning.example/api/mobile/index.php");
		HttpClient mHttpClient = new DefaultHttpClient();
		// The fields are read while the form is being built, so a second send that overwrites
		// SendModel before this point changes what this task uploads.
		SendModel send = SendModel.getInstance();
		String result = "";
		try {
			// The names sent are fixed by position, szArg1 to szArg11. For example, szArg8 always
			// goes out as unit_chapter.
			List<NameValuePair> kvPairs = new ArrayList<NameValuePair>(11);
			kvPairs.add(new BasicNameValuePair("code", send.szArg1));
			kvPairs.add(new BasicNameValuePair("user_id", send.szArg2));
			kvPairs.add(new BasicNameValuePair("book_sn", send.szArg3));
			kvPairs.add(new BasicNameValuePair("date", send.szArg4));
			kvPairs.add(new BasicNameValuePair("unit", send.szArg5));
			kvPairs.add(new BasicNameValuePair("role", send.szArg6));
			kvPairs.add(new BasicNameValuePair("time", send.szArg7));
			kvPairs.add(new BasicNameValuePair("unit_chapter", send.szArg8));
			kvPairs.add(new BasicNameValuePair("role_chapter", send.szArg9));
			kvPairs.add(new BasicNameValuePair("mode_script", send.szArg10));
			kvPairs.add(new BasicNameValuePair("android_script", send.szArg11));
			// The form is encoded as UTF-8 here, while PostStudy and PostSerialRegist leave the
			// encoding to the library's default. Text in any field is therefore sent as UTF-8.
			mHttpPost.setEntity(new UrlEncodedFormEntity(kvPairs, "UTF-8"));

			// Only the first four fields go to the logs. The unit, role, time and script fields
			// are left out.
			Log.d(TAG, send.szArg1 + ", " + send.szArg2 + ", " + send.szArg3 + ", " + send.szArg4);
			LocalLog.appendLog(TAG + " - " + send.szArg1 + ", " + send.szArg2 + ", " + send.szArg3 + ", " + send.szArg4);

			HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
			HttpEntity mHRentity = mHttpResponse.getEntity();
			if (mHRentity != null) {
				result = Integer.toString(mHttpResponse.getStatusLine().getStatusCode());
				if (result.equals("200")) {
					GnBInfo.getInstance().SendStudyInfoXMLResult = SendStudyInfoXML.getInstance().sendStudyInfo(mHRentity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Releases this call's client after success or failure alike.
		mHttpClient.getConnectionManager().shutdown();
		return result;
	}
}
