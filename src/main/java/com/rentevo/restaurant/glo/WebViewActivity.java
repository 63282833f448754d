/*
 * Shows the web page whose address arrives in the "url" intent extra, with JavaScript on. Links
 * open inside the same WebView. The Back key moves back through the page history before the
 * activity closes.
 */
package com.rentevo.restaurant.glo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity{
	
	WebView mWebView;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.review);
	    
	    Intent intent = getIntent();
		String url = intent.getStringExtra("url");
	    
	    mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(url);
		// Loads every link into this view and returns true, so links open here and not in an
		// external browser.
		mWebView.setWebViewClient(new RSWebViewClient());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		boolean result = false;
		
		// With page history, Back goes back one page and consumes the key. Otherwise the activity
		// finishes and the key goes to default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
			Log.d("WebViewActivity", "webview is history!");
			mWebView.goBack();
			result = true;
		}else{
			Log.d("WebViewActivity", "webview is not history!");
			finish();
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	private class RSWebViewClient extends WebViewClient {
		 
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	view.loadUrl(url);
	        return true;
	    }
	}

}
