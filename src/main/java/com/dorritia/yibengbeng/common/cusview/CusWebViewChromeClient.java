/*
 * Replaces a page's JavaScript alert dialogs with short toasts on the given activity.
 */
package com.dorritia.yibengbeng.common.cusview;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorritia.yibengbeng.util.BasicTool;

/**
 * 自定义WebViewChromeClient
 * 
 * 
 */
public class CusWebViewChromeClient extends WebChromeClient {

	private Activity activity = null;

	public CusWebViewChromeClient(Activity content) {
		activity = content;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// Empty messages and the text "undefined" show no toast, but the alert is still confirmed
		// below.
		if (BasicTool.isNotEmpty(message) && !"undefined".equals(message.trim())) {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
		// Confirming and returning true marks the alert as handled, so the script goes on and
		// WebView shows no dialog of its own.
		result.confirm();
		return true;
	}

}
