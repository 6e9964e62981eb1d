/*
 * Fetches one book's study info off the main thread. The constructor writes the request code into
 * the shared PostModel. doInBackground posts code, id and book serial, and on status 200 hands the
 * reply entity to StudyInfoXML, which does the parsing. The caller sets szArg2 and szArg3 before
 * execute. The task returns the HTTP status as text, or "" when no entity came back or the request
 * failed.
 */
package gnb.english.app.smart.util;

import android.os.AsyncTask;
import android.util.Log;

import gnb.english.app.smart.xml.StudyInfoXML;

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
 * This posts study info code "P405" with the id from szArg2 and the book serial from szArg3 of the
 * shared PostModel. On status 200 StudyInfoXML fills StudyInfo and GnBInfo.StudyInfoXMLResult.
 */
public class PostStudy extends AsyncTask<Void, Void, String> {

	private static final String TAG = "PostStudy";

	public PostStudy() {
		PostModel.getInstance().szArg1 = "P405";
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
			// szArg3 goes out as book_sn here, whereas the serial registration request sends its
			// szArg3 as serial.
			kvPairs.add(new BasicNameValuePair("book_sn", PostModel.getInstance().szArg3));
			mHttpPost.setEntity(new UrlEncodedFormEntity(kvPairs));

			Log.d(TAG, PostModel.getInstance().szArg1 + ", " + PostModel.getInstance().szArg2 + ", " + PostModel.getInstance().szArg3);
			LocalLog.appendLog(TAG + " - " + PostModel.getInstance().szArg1 + ", " + PostModel.getInstance().szArg2 + ", " + PostModel.getInstance().szArg3);

			HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
			HttpEntity mHRentity = mHttpResponse.getEntity();
			if (mHRentity != null) {
				result = Integer.toString(mHttpResponse.getStatusLine().getStatusCode());
				if (result.equals("200")) {
					// The return value of the parse is not used here; StudyInfoXML keeps what it
					// reads.
					StudyInfoXML.getInstance().studyInfoXML(mHRentity);
				}
			}
		} catch (Exception e) {
			// On any exception result keeps its value at that point, so the caller cannot tell a
			// network failure from a missing entity.
			e.printStackTrace();
		}
		// This runs after the try block whether or not the request succeeded, and releases this
		// call's client. A new client is made on every run.
		mHttpClient.getConnectionManager().shutdown();
		return result;
	}
}
