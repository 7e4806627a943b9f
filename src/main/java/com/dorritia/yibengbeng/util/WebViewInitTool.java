/*
 * Applies one fixed set of WebSettings to a WebView: JavaScript on and allowed to open windows,
 * default caching, UTF-8 text, no zoom controls, and single-column layout. It then attaches a
 * CusWebViewChromeClient built from the given activity.
 */
package com.dorritia.yibengbeng.util;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorritia.yibengbeng.common.cusview.CusWebViewChromeClient;

public class WebViewInitTool {

	public static void init(Activity content, WebView webview) {
		WebSettings settings = webview.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(true);
		settings.setSavePassword(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setLightTouchEnabled(true);
		settings.setBuiltInZoomControls(false);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		settings.setDefaultTextEncodingName("utf-8");

		// With wide viewport and overview mode both off, pages lay out at the WebView's own width
		// rather than a zoomed-out wide width.
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		webview.setWebChromeClient(new CusWebViewChromeClient(content));
	}

}
