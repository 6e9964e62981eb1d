/*
 * Sends the login form on a background thread as an AsyncTask: the constructor fixes the request
 * code in the shared PostModel, doInBackground posts code, um_id and pw, and on status 200 parses
 * the body with LoginXML into GnBInfo.LoginResult. The task returns the status code as a string.
 */
package gnb.english.app.smart.util;

import android.os.AsyncTask;
import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.xml.LoginXML;

import java.io.IOException;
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

public class PostLogin extends AsyncTask<Void, Void, String> {

	private static final String TAG = "PostLogin";
	private String loginXMLResult = "";

	/**
	 * PostModel is shared by all Post tasks, so szArg2 and szArg3 must be set after this
	 * constructor and before execute, and building another task in between overwrites szArg1.
	 */
	public PostLogin() {
		//Post를 통해서 전달하는 정보를 위한 전역변수(Model)
		PostModel.getInstance().szArg1 = "P103";
	}

	@Override
	protected String doInBackground(Void... params) {
		//HTTP서버정보 등록
		HttpPost mHttpPost = new HttpPost("https://api.learning.example/api/mobile/index.php");
		HttpClient mHttpClient = new DefaultHttpClient();
		String result = "";
		try {
			//Post를 통해서 전달하는 파라미터
			List<NameValuePair> kvPairs = new ArrayList<NameValuePair>(3);

			kvPairs.add(new BasicNameValuePair("code", PostModel.getInstance().szArg1));
			kvPairs.add(new BasicNameValuePair("um_id", PostModel.getInstance().szArg2));
			kvPairs.add(new BasicNameValuePair("pw", PostModel.getInstance().szArg3));

			
			mHttpPost.setEntity(new UrlEncodedFormEntity(kvPairs));
			
			// 비밀번호는 로그에 남기지 않음
			Log.d(TAG, PostModel.getInstance().szArg1 + ", " + PostModel.getInstance().szArg2 + ", ****");
			LocalLog.appendLog(TAG + " - " + PostModel.getInstance().szArg1 + ", " + PostModel.getInstance().szArg2 + ", ****");

			// HttpPost로 서버 전송
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
			HttpEntity mHRentity = mHttpResponse.getEntity();

			if (mHRentity != null) {
				// Stays an empty string when the response has no entity or an exception is thrown
				// before this point.
				result = Integer.toString(mHttpResponse.getStatusLine().getStatusCode());
				Log.d("LoginResponse", result);

				if (result.equals("200")) {
					// Operation Success
					
					loginXMLResult = LoginXML.getInstance().loginXML(mHRentity);
					
					GnBInfo.getInstance().LoginResult = loginXMLResult;

				} else {
					// Operation Fail
					Log.d("onPostExecute", result);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after both success and caught exceptions, releasing the client's connections.
		mHttpClient.getConnectionManager().shutdown();
		return result;

	}

	/**
	 * Left empty; results reach the app through the returned status and GnBInfo.
	 */
	@Override
	protected void onPostExecute(String result) {
		
	}
	
}
