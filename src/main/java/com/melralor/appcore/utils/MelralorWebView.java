/*
 * Reads its extras before super.onCreate, so screenName and colorsMap, which are fields of
 * ActivityMelralor, are already set when that call runs. It then builds the WebView with
 * JavaScript and zoom enabled, a progress bar driven by the chrome client, and a client that
 * diverts tel: and mailto: links. The WebView is paused and resumed with the activity. The
 * overflow item, shown only with KEY_MORE, opens the same url outside the app.
 */
package com.melralor.appcore.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.es.ue.R;

import java.util.HashMap;

/**
 * Shows KEY_URL with KEY_TITLE as title. KEY_MORE adds "open in browser"; tel: and mailto: links
 * go to the dialer and the mail app.
 */
public class MelralorWebView extends ActivityMelralor {

	public static final String KEY_TITLE = "melralor.KEY_TITLE";
	public static final String KEY_URL = "melralor.KEY_URL";
	public static final String KEY_MORE = "melralor.KEY_MORE";
	public static final String KEY_SCREEN_NAME = "melralor.KEY_SCREEN_NAME";

	private String url;
	private boolean more;
	private ProgressBar progressBar;
	private WebView urlWeb;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			screenName = extras.getString(KEY_SCREEN_NAME);
			url = extras.getString(KEY_URL);
			more = extras.getBoolean(KEY_MORE, false);
			// Unchecked cast of the "appearance" extra; Bundle.get gives null when the extra is
			// absent.
			colorsMap = (HashMap<String, String>) extras.get("appearance");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_view_normal_p_style_1);
		// The title comes from KEY_TITLE; with no extras it is set to null.
		getSupportActionBar().setTitle(extras != null ? extras.getString(KEY_TITLE) : null);

		urlWeb = (WebView) findViewById(R.id.detail_webview);
		WebSettings webSettings = urlWeb.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		progressBar = (ProgressBar) findViewById(R.id.pB1);
		urlWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar is hidden once a page reaches 100 and shown again while the next load
				// reports lower values.
				progressBar.setVisibility(newProgress < 100 ? ProgressBar.VISIBLE : ProgressBar.GONE);
			}
		});
		urlWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				if (link.startsWith("tel:")) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(link)));
					return true;
				}
				if (link.startsWith("mailto:")) {
					startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(link)));
					return true;
				}
				// Returning false lets the WebView load every other link itself, inside this
				// activity.
				return false;
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Only failures of the main page toast; errors of images, scripts and other
				// subresources pass silently.
				if (request.isForMainFrame())
					Toast.makeText(MelralorWebView.this, getString(R.string.defaultError), Toast.LENGTH_SHORT).show();
			}
		});
		if (url != null) {
			urlWeb.loadUrl(url);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without KEY_MORE no menu is inflated here. The method still returns true.
		if (more) {
			getMenuInflater().inflate(R.menu.menu_webview, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_webview_more) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the WebView's pause state in step with the activity, so its page processing stops
		// while the activity is in the background.
		urlWeb.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		urlWeb.onPause();
	}

	/**
	 * Required by ActivityMelralor; this screen does nothing here or in removeModel.
	 */
	@Override
	public void setKeyModule() {
	}

	@Override
	public void removeModel() {
	}
}
