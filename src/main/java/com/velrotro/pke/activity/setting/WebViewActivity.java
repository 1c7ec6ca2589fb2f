/*
 * Shows a web page in a WebView with JavaScript enabled and an object exposed to page scripts as
 * "demo". The system back key steps back through page history before leaving, and the header back
 * button finishes the activity.
 */
package com.velrotro.pke.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.BaseActivity;

public class WebViewActivity extends BaseActivity {
	
	private WebView myWebView;
	
	private Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_webview);
		initView();
		WebSettings webSettings = myWebView.getSettings();	
		webSettings.setJavaScriptEnabled(true);
		// Page JavaScript calls arrive on a WebView background thread, so clickOnAndroid posts to
		// mHandler, which was created on the main thread, before calling the page's wave()
		// function.
		myWebView.addJavascriptInterface(new Object(){
			
			@android.webkit.JavascriptInterface
			public void clickOnAndroid(){
				
				mHandler.post(new Runnable(){
					public void run(){
						myWebView.loadUrl("javascript:wave()");
					}
				});
			}
			
		}, "demo");
		
	}
	
	private void updateLanguage(){
		setHeaderLeftButton(R.string.all_back,onClickListener);
	}
	
	private void initView(){
		setHeaderTitle(R.string.all_setting);
		setHeaderLeftButton(R.string.all_back,onClickListener);
		setHeaderRightVisibility(View.INVISIBLE);
		
		myWebView = (WebView)findViewById(R.id.webView);
		myWebView.loadUrl("https://www.carmaker.example");
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.getSettings().setBuiltInZoomControls(true);
	}
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Returning true consumes the back key; once there is no history left, the default
	        // handling finishes the activity.
	        if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {
	        	myWebView.goBack();
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.base_lefttopbtn:
				finish();
				break;
				
			default:
				break;
			}
		}
	
};

}
