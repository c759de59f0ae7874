/*
 * Shows the bundled privacy policy HTML from the app's assets in a WebView. Its zoom and scale
 * depend on screen density. setupWebView runs before loadUrl so the settings are in place for the
 * first render. The title icon closes the screen through a listener that receives this activity.
 * onBack gives a second way back.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;

import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;

public class PrivacyPolicy extends Activity {

	private WebView webView;
	private View titleIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AccountUtils.setupWindow(this);
		setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_privacy_policy"));

		webView = (WebView) findViewById(ResourceUtil.getViewId(getApplicationContext(),
				"droi_account_sdk_privacy_webview"));

		setupWebView();
		webView.loadUrl("file:///android_asset/droi_account_sdk_privacy_policy.html");
		
		titleIcon = findViewById(ResourceUtil.getViewId(getApplicationContext(),
				"droi_account_sdk_privacy_title_icon"));
		// The listener gets the activity itself so it can act on it when the icon is tapped.
		titleIcon.setOnClickListener(new PrivacyPolicyCloseListener(this));
	}

	private void setupWebView() {
		// 100 means 100% scale; only DENSITY_HIGH overrides it below.
		webView.setInitialScale(100);

		// Enable long press
		webView.setLongClickable(true);
		webView.setClickable(true);

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		WebSettings settings = webView.getSettings();
		// Enable zooming by pinching
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);

		// A wide viewport makes the WebView honour the page's viewport meta tag instead of sizing
		// to the view width.
		settings.setUseWideViewPort(true);

		settings.setJavaScriptEnabled(true);

		// Pick the default zoom from the screen density
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: a 240 dpi (HIGH) screen gets scale 75 and FAR, a 320 dpi (XHIGH) screen gets
		// FAR at scale 100, and 160 dpi or any other value such as 480 falls to MEDIUM.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			webView.setInitialScale(75);
			settings.setDefaultZoom(ZoomDensity.FAR);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			settings.setDefaultZoom(ZoomDensity.MEDIUM);
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			settings.setDefaultZoom(ZoomDensity.FAR);
			break;
		default:
			settings.setDefaultZoom(ZoomDensity.MEDIUM);
		}

	}
	
	/**
	 * The view argument is ignored; it performs the default back handling, which finishes the
	 * activity.
	 */
	public void onBack(View v) {
		onBackPressed();
	}
}
