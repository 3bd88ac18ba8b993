/*
 * Shows a web page whose address comes from the launching intent's "url" extra in a WebView, with
 * a loading dialog over it, and reports back to the caller through a result code. The inner client
 * keeps clicked links out of this view: a "close:" link finishes the screen, and any other address
 * is handed to an outside viewer. The dialog is dismissed when a page finishes or fails, and a
 * failure also finishes the screen. Back, "close:" and load errors each return webIntent, saved in
 * onCreate, as the result data.
 */
package com.quavania.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavania.android.curling3d.R;

public class WebActivity extends Activity
{
	private WebView mWebView;
	private ProgressDialog mIndicator;
	/**
	 * Kept from onCreate so that each of the three exits can return the launching intent, with its
	 * extras, as result data.
	 */
	private Intent webIntent;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.web);
		
		// Create a progress dialog
        mIndicator = new ProgressDialog(this);
        // Comes before show(), since a dialog's window features have to be requested before its
        // content is created.
        mIndicator.requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove window title
        mIndicator.setMessage("Loading..."); // Set message
        
        // Stays up until onPageFinished or onReceivedError dismisses it.
        mIndicator.show(); // Show
		
		// Получили вызвавший интент
		webIntent = getIntent();
		
		// Получить ссылку
		String url = webIntent.getStringExtra("url");
		
		Log.w("WebActivity", "Start web view.");
		
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new HelloWebViewClient());
		mWebView.loadUrl(url);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back closes the screen with the same result (2) as a "close:" link.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	setResult(2, webIntent);
        	finish();
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }	
	
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	if (url.equals("close:")) {
        		WebActivity.this.setResult(2, webIntent);
        		WebActivity.this.finish();
        	}
        	else {
	        	// Any other address, such as an https or market link, goes to whatever app handles
	        	// ACTION_VIEW, and this screen stays open behind it.
	        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        	try {
					WebActivity.this.startActivity(browserIntent);
	        	} catch (ActivityNotFoundException e) {
	        		// With no handler installed, the link is only logged and the current page is
	        		// left as it is.
	        		Log.w("WebActivity", "No viewer for " + url);
	        	}
        	}
        	// Returning true stops the WebView from loading the address itself, so a clicked link
        	// never replaces the page shown here.
        	return true;
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	// A load error ends with 3, while "close:" and Back use 2, the codes that
        	// MainActivity.onActivityResult reads as "WebWindowError" and "WebWindowClosed".
        	WebActivity.this.mIndicator.dismiss();
        	WebActivity.this.setResult(3, webIntent);
        	WebActivity.this.finish();        	
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	// This dismisses the dialog shown in onCreate once the page finishes.
        	WebActivity.this.mIndicator.dismiss();
        }
    } 
}
