/*
 * Activity that shows one web page in a WebView, set up from intent extras for the title, the URL,
 * an optional open-in-browser menu item and the screen name. The page loads once in onCreate. A
 * chrome client drives the progress bar. A view client hands tel: and mailto: links to other apps
 * and shows a toast on main-frame load errors. The WebView is paused and resumed together with the
 * activity.
 */
package com.melralor.es.ue.professionaldevelopment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.es.ue.R;

import java.util.HashMap;

public class MelralorWebViewTitle extends ActivityMelralor{
	
	/**
	 * Intent extra keys read in onCreate; any absent key leaves the matching field at its default.
	 */
	public static final String KEY_TITLE = "melralor.KEY_TITLE";
	public static final String KEY_URL = "melralor.KEY_URL";
	public static final String KEY_MORE = "melralor.KEY_MORE";
	public static final String KEY_SCREEN_NAME = "melralor.KEY_SCREEN_NAME";
	
	private String url = "http://www.appmaker.example/";
	/**
	 * When true, onCreateOptionsMenu adds the item that opens url outside the app.
	 */
	private boolean more = false;
	private ProgressBar progressBar;
	
	WebView urlWeb;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_view_normal_p_style_1);
		String title = "NO NAME"; 
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			
			if (extras.containsKey(KEY_TITLE))
				title = extras.getString(KEY_TITLE);
			
			if (extras.containsKey(KEY_URL))
				url = extras.getString(KEY_URL);
			
			if (extras.containsKey(KEY_MORE))
				more = extras.getBoolean(KEY_MORE);
			
			if (extras.containsKey(KEY_SCREEN_NAME))
				screenName = extras.getString(KEY_SCREEN_NAME);
			
			// Unchecked cast of the appearance extra into the superclass's colorsMap, hence the
			// suppression on onCreate.
			this.colorsMap = (HashMap<String, String>) extras.get("appearance");
		}
		
		// The bar shows no title, only the page name as subtitle.
		getSupportActionBar().setTitle(null);
		getSupportActionBar().setSubtitle(title);
		
		this.urlWeb = (WebView) findViewById(R.id.detail_webview);
		WebSettings webSettings = this.urlWeb.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		
		
		progressBar = (ProgressBar) findViewById(R.id.pB1);
		this.urlWeb.setWebChromeClient(new MelralorWebChromeClient());
		
		this.urlWeb.setWebViewClient(new WebViewClientMelralor());
		
		// Loads only once; without a KEY_URL extra the field's default URL is used.
		this.urlWeb.loadUrl(url);
		
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Without more, nothing is inflated, but returning true still lets the menu be shown.
		if(more){
			inflater.inflate(R.menu.menu_webview, menu);
			
			MenuItem item_more = menu.findItem(R.id.menu_webview_more);
			item_more.setIcon(StyleMelralor.getImage(this, "head_linkbrowser_btn"));
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId())
		{
		
		
		case R.id.menu_webview_more: { 
			
			// Opens the url field, which is the starting page, not any page the user has navigated
			// to since.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			
			startActivity(intent);
			return true; }
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forwarding resume and pause lets the WebView resume and suspend its own work along with
		// the activity.
		this.urlWeb.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.urlWeb.onPause();
	}



	@Override
	public void removeModel() {

	}

	@Override
	public void setKeyModule() {

	}

	class MelralorWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// Shows the bar again for each new load and hides it at 100. For example, 30 makes a
			// hidden bar visible at 30, and 100 then hides it.
			if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
				progressBar.setVisibility(ProgressBar.VISIBLE);
			}

			progressBar.setProgress(newProgress);

			if (newProgress == 100) {
				progressBar.setVisibility(ProgressBar.GONE);
			}

		}
	}

	class WebViewClientMelralor extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true stops the WebView from loading the link itself; tel: links open the
			// dialer with the number filled in.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				return true;
			}

			if (url.startsWith("mailto:")) {
				// mailto: goes to an email app only when Constants.API exceeds 10. Otherwise it
				// falls through to false and the WebView tries to load it.
				if (Constants.API > 10) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(intent);
					return true;
				}
			}

			return false;
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Only failures of the page itself raise a toast; failed images, scripts and other
			// subresources stay silent.
			if (request.isForMainFrame())
				Toast.makeText(MelralorWebViewTitle.this, getString(R.string.defaultError), Toast.LENGTH_SHORT).show();
		}
	}
}
