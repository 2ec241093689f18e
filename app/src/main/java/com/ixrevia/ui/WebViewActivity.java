/*
 * Displays the page named by the "url" extra in a WebView with JavaScript enabled, under a fixed
 * explanation title.
 */
package com.ixrevia.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lweht.zuvgfojszks.R;

public class WebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.webview);
		// The title stays the same whatever page loads.
		setTitle(R.string.explain_Detail);
		
		String url = getIntent().getStringExtra("url");
		webView = (WebView) findViewById(R.id.wv);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

}
