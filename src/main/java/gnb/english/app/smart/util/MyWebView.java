package gnb.english.app.smart.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import gnb.english.app.smart.R;

/**
 * This shows a non-cancelable progress dialog while a page loads, and a refresh menu while the
 * blank page is shown. Call setActivity and setLinear before loading, since the callbacks use both
 * without null checks.
 */
public class MyWebView extends WebViewClient{  
	private LinearLayout refreshMenu;
	public  Dialog dlg;
	private Activity mActivity;
	
	public void setActivity(Activity activity){
		mActivity = activity;
	}

	public void setLinear(LinearLayout linear){
		refreshMenu = linear;
	}
	
	@Override
    public void onPageFinished(WebView view, String url) {
    	dlgdismiss(mActivity);
    		
		// onReceivedError loads "about:blank", so finishing that page keeps the refresh menu up.
		// Any other page hides it.
		if(url.equals("about:blank")){
        	refreshMenu.setVisibility(View.VISIBLE);
        }else{
        	refreshMenu.setVisibility(View.GONE);        	
        }
        super.onPageFinished(view, url);
      
	}
    
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {		
		if(!mActivity.isFinishing()){
			// The dialog is built once and reused for later loads.
			if (dlg == null) {
				dlg = new Dialog(mActivity,R.style.MyDialog);
				dlg.setCancelable(false);
				dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dlg.addContentView(new ProgressBar(mActivity), new ViewPager.LayoutParams());
			}
			dlg.show();
		}
		super.onPageStarted(view, url, favicon);
	}
	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
		switch (errorCode) {
			case WebViewClient.ERROR_UNKNOWN :					//	-1	 Generic error
			case WebViewClient.ERROR_AUTHENTICATION :			//	-4	 User authentication failed on server
			case WebViewClient.ERROR_BAD_URL :					//	-12	 Failed to parse the URL
			case WebViewClient.ERROR_CONNECT :					//	-6	 Failed to connect to the server
			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE :	//	-11	 Failed to perform SSL handshake
			case WebViewClient.ERROR_FILE :						//	-13	 Generic file error
			case WebViewClient.ERROR_FILE_NOT_FOUND :			//	-14	 File not found
			case WebViewClient.ERROR_HOST_LOOKUP :				//	-2	 Server or proxy hostname lookup failed
			case WebViewClient.ERROR_IO :						//	-7	 Failed to read or write to the server
			case WebViewClient.ERROR_PROXY_AUTHENTICATION :		//	-5	 User authentication failed on proxy
			case WebViewClient.ERROR_REDIRECT_LOOP :			//	-9	 Too many redirects
			case WebViewClient.ERROR_TIMEOUT :					//	-8	 The connection to the server timed out.
			case WebViewClient.ERROR_TOO_MANY_REQUESTS :		//	-15	 Too many requests during this load
			case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME :	//	-3	 Unsupported authentication scheme (not basic or digest)
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME :		//	-10	 Unsupported URI scheme
				// Once the blank page replaces the failed one, onPageFinished keeps the menu
				// visible, and bringToFront lifts it above the page. Error codes not listed leave
				// the page as it is.
				view.loadUrl("about:blank");
				refreshMenu.setVisibility(View.VISIBLE);
				refreshMenu.bringToFront();
				break;
		}
	 }
	
	public void dlgdismiss(Activity activity){
			
		if(!activity.isFinishing()){
			if(dlg != null && dlg.isShowing()){
				dlg.dismiss();
			}
		}
	}
	
}
