package com.quavania.social;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavania.android.curling3d.MainActivity;

/**
 * Shows one of the HTML templates in res/raw. Their form sends "vkdialog://ok?text=…" and their
 * cancel link is "vkdialog://cancel": OK hands the typed text to onSuccess, Cancel calls onError.
 */
public class VKDialog extends Dialog {
	private final String html;
	private final VKDialogEvents events;
	WebView webView;

	public VKDialog(MainActivity parent, String html, VKDialogEvents events) {
		super(parent);
		this.html = html;
		this.events = events;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		webView = new WebView(getContext());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("vkdialog://ok")) {
					dismiss();
					String text = Uri.parse(url).getQueryParameter("text");
					events.onSuccess(text == null ? "" : text);
					return true;
				}
				if (url.startsWith("vkdialog://cancel")) {
					dismiss();
					events.onError(VKDialogEvents.DialogError.DIALOG_CANCELED);
					return true;
				}
				return false;
			}
		});
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		setContentView(webView);
	}
}
