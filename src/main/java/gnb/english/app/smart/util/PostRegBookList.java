/*
 * Requests the user's registered book list on a background thread: the constructor puts the
 * request code in the shared PostModel, doInBackground posts it with um_id and app_code, and a 200
 * response is parsed by BooksXML into GnBInfo.readBookXMLResult. The HTTP status code, as a
 * string, is the task's result.
 */
package gnb.english.app.smart.util;

import android.os.AsyncTask;
import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.xml.BooksXML;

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

public class PostRegBookList extends AsyncTask<Void, Void, String>{
	
	private static final String TAG = "PostRegBookList";
	private String readBookXMLResult = "";
	
	/**
	 * Sets only szArg1; um_id and app_code come from szArg2 and szArg3, which the caller fills
	 * after construction and before execute.
	 */
	public PostRegBookList(){
		//Post를 통해서 전달하는 정보를 위한 전역변수(Model)
		PostModel.getInstance().szArg1 = "P421";
	}

	@Override
	protected String doInBackground(Void... params) {
		//HTTP서버정보 등록
		HttpPost mHttpPost = new HttpPost("https://api.learning.example/api/mobile/index.php");
		HttpClient mHttpClient = new DefaultHttpClient();
		String bookListResult = "";
		try {
			//Post를 통해서 전달하는 파라미터
			List<NameValuePair> kvPairs = new ArrayList<NameValuePair>(3);
			
			kvPairs.add(new BasicNameValuePair("code", PostModel.getInstance().szArg1));
			kvPairs.add(new BasicNameValuePair("um_id", PostModel.getInstance().szArg2));
			kvPairs.add(new BasicNameValuePair("app_code", PostModel.getInstance().szArg3));
			
			mHttpPost.setEntity(new UrlEncodedFormEntity(kvPairs));

			// All three arguments are logged in full, to Logcat and to the daily file through
			// LocalLog.
			Log.d(TAG, PostModel.getInstance().szArg1 + ", " + PostModel.getInstance().szArg2 + ", " + PostModel.getInstance().szArg3);
			LocalLog.appendLog(TAG + " - " + PostModel.getInstance().szArg1 + ", " + PostModel.getInstance().szArg2 + ", " + PostModel.getInstance().szArg3);
			
			// HttpPost로 서버 전송
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
			HttpEntity mHRentity = mHttpResponse.getEntity();
			
			if (mHRentity != null) {
				// Empty if no entity came back or the call threw; other codes, such as 500, are
				// returned without parsing.
				bookListResult = Integer.toString(mHttpResponse.getStatusLine().getStatusCode());
				Log.d("RegBookListResponse", bookListResult);
				
				if (bookListResult.equals("200")) {
					// Operation Success
					
					readBookXMLResult = BooksXML.getInstance().booksXML(mHRentity);
					
					GnBInfo.getInstance().readBookXMLResult = readBookXMLResult;
				} else {
					// Operation Fail
					Log.d("onPostExecute", bookListResult);
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached on every path, since both exception types are caught above.
		mHttpClient.getConnectionManager().shutdown();
		return bookListResult;
		
	}

	@Override
	protected void onPostExecute(String result) {
		
	}
	
}
