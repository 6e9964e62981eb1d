/*
 * Shows one of four web pages, chosen by the "TITLE" intent extra: "CS", "N", "RS", or any other
 * value for the study-manager page. initResources sets the header text, wires the refresh button,
 * and builds the WebView through setWebView, which also performs the first load. It then makes
 * sure the log directory exists and scans it. A MyWebView subclass handles every navigation: it
 * reloads in the same view when online and otherwise falls back to loadContent, which shows
 * about:blank. JavaScript alerts become native dialogs, and pop-up windows are redirected into the
 * main view.
 */
package gnb.english.app.smart.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import gnb.english.app.smart.R;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.util.AlertService;
import gnb.english.app.smart.util.AppVersionInfo;
import gnb.english.app.smart.util.DebugCheck;
import gnb.english.app.smart.util.LocalLog;
import gnb.english.app.smart.util.ManagerActivity;
import gnb.english.app.smart.util.MediaScanning;
import gnb.english.app.smart.util.MyWebView;
import gnb.english.app.smart.util.NetworkCheck;

import java.io.File;

public class WebViewActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "WebViewActivity";
	
	/**
	 * Created in setWebView. onDestroy calls dlgdismiss on it with this activity.
	 */
	private MyWebView webViewClient;
	private WebView mWebView;

	private TextView mTxvTitle;
	private Button mBtnRefresh;
	private LinearLayout mLayoutRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ManagerActivity.getInstance().addActivity(WebViewActivity.this);
		setContentView(R.layout.activity_csc);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initResources();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		webViewClient.dlgdismiss(WebViewActivity.this);
		ManagerActivity.getInstance().removeActivity(WebViewActivity.this);
	}

	@Override
	protected void onResume() {
		DebugCheck dc = new DebugCheck();
		dc.debug(WebViewActivity.this);
		overridePendingTransition(0,0);
		super.onResume();

	}

	@Override
	public void onClick(View v) {

		// Only the refresh button is registered with this listener, in initResources.
		if(v.getId() == mBtnRefresh.getId()) {
			loadContent();
		}
	}

	private void initResources() {

		mTxvTitle = (TextView) findViewById(R.id.txv_title);

		LocalLog.appendLog("WebViewActivity - Type = "+getIntent().getStringExtra("TITLE"));

		// The TITLE extra is required. Any value other than the three checked, such as "SM", gets
		// the study-manager title.
		if(getIntent().getStringExtra("TITLE").equals("CS")) {
			FirebaseCrash.log("Web: Service center");
			mTxvTitle.setText("고객센터");
		}
		else if(getIntent().getStringExtra("TITLE").equals("N")) {
			FirebaseCrash.log("Web: Notice");
			mTxvTitle.setText("공지사항");
		}
		else if(getIntent().getStringExtra("TITLE").equals("RS")) {
			FirebaseCrash.log("Web: Registered textbook for research");
			mTxvTitle.setText("연구용 교재 등록");
		}
		else {
			FirebaseCrash.log("Web: Study Manager");
			mTxvTitle.setText("스터디 매니저");
		}

		mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
		mBtnRefresh.setOnClickListener(this);
		mLayoutRefresh = (LinearLayout) findViewById(R.id.layout_refresh);
		
		// Must follow the mLayoutRefresh lookup, because that layout is passed to the client. Must
		// also precede setOverScrollMode, because it assigns mWebView.
		setWebView();

		mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// make sure the log directory exists and is visible to the media scanner
		File dir = new File(GnBInfo.getInstance().logPath);
		if(!dir.exists()) {
			dir.mkdirs();
		}

		new MediaScanning(getApplicationContext(), dir);
	}

	private void setWebView() {
		
		webViewClient = new MyWebView() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The current load is stopped first. Returning true keeps the WebView from loading
				// the URL itself, so this method alone decides what is shown.
				view.stopLoading();
				if(NetworkCheck.checkNetwork(getApplicationContext())) {
					view.loadUrl(url);
				}
				else {
					loadContent();
				}
				return true;
			}
		};
		
		// The activity and refresh layout are handed to the client before it is attached to the
		// WebView.
		webViewClient.setActivity(this);
		webViewClient.setLinear(mLayoutRefresh);
			
		mWebView = (WebView) findViewById(R.id.webview_csc);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Multiple-window support is what routes window.open calls to onCreateWindow below.
		mWebView.getSettings().setSupportMultipleWindows(true);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setWebViewClient(webViewClient);
		
		// Both clients are installed before loadContent runs, so the first page's alerts and links
		// are already handled.
		setWebAlertEnable();
		loadContent();
	}

	private void setWebAlertEnable() {

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				// The page waits until result.confirm is called from the dialog's single button.
				// Returning true tells the WebView the alert has been handled.
				new AlertService() {

					@Override
					public void setPositiveBtn() {
						result.confirm();
					}
				}.singleAlert(WebViewActivity.this, message, "확인");

				return true;
			}

			@Override
			public boolean onCreateWindow(final WebView view, boolean dialog,
					boolean userGesture, Message resultMsg) {
				view.stopLoading();
				WebView newWebView = new WebView(view.getContext()); // 새로운 웹뷰
				// The new window is never shown, so the page it opens goes to this view, as a tapped
				// link does.
				newWebView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView newView, String url) {
						return webViewClient.shouldOverrideUrlLoading(view, url);
					}
				});
				// Passes the unattached view back to the WebView; sendToTarget completes the
				// window creation.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(newWebView);
				resultMsg.sendToTarget();
				return true;
			}
		});
	}

	/**
	 * When online, picks the URL from the same TITLE extra as initResources and appends GnBInfo's
	 * id. The "CS" page also gets the app version and a device string such as "Pixel 6(13)", built
	 * from the model and OS release. When offline, about:blank is loaded.
	 */
	private void loadContent() {

		if(NetworkCheck.checkNetwork(getApplicationContext())) {

			LocalLog.appendLog("WebViewActivity - loadContent type = "+getIntent().getStringExtra("TITLE"));

			if(getIntent().getStringExtra("TITLE").equals("CS")) {
				mWebView.loadUrl("http://customer.learning-portal.example/student/signin.php?user_id="+GnBInfo.getInstance().id+"&app_id=YOUR_ANDROID_APP_ID&app_version="+AppVersionInfo.getAppVersion(getApplicationContext())+"&device_descript="+getDeviceModel()+"("+getOSVersion()+")");
			}
			else if(getIntent().getStringExtra("TITLE").equals("N")) {
				mWebView.loadUrl("http://customer.learning-portal.example/student/notice.php?app_id=YOUR_ANDROID_APP_ID");
			}
			else if(getIntent().getStringExtra("TITLE").equals("RS")) {
				mWebView.loadUrl("http://mobile.study-portal.example/research/index.php?app_id=YOUR_APP_ID&user_id="+GnBInfo.getInstance().id);
			}
			else {
				String STUDY_MANAGER_ID = GnBInfo.getInstance().id;
				mWebView.loadUrl("http://mobile.study-portal.example/sm/index.php?ID="+GnBInfo.getInstance().id+"&app=YOUR_APP_ID");
			}
		}
		else {
			mWebView.loadUrl( "about:blank" );
		}

	}
	
	/**
	 * Returns Build.MODEL and logs it; used only in the "CS" URL.
	 */
	private String getDeviceModel() {
		String deviceModel = Build.MODEL;
		Log.d("DEVICE", "DEVICE MODEL : "+deviceModel);
		return deviceModel;
	}
	
	private String getOSVersion() {
		String osVersion = Build.VERSION.RELEASE;
		Log.d("DEVICE", "OS VERSION : "+osVersion);
		return osVersion;
	}
}
