/*
 * Sends HTTP POST requests through one shared asynchronous client, set up once in the static block
 * with a 60-second timeout and at most two connections. postRequest first checks connectivity;
 * when offline it shows a toast and returns without calling the handler. Otherwise addExtra stamps
 * the params with token, version, mn, ts, imei and a sign, and getAbsoluteUrl builds the full
 * address. originalRequest posts to the given URL as is, with no extra fields.
 */
package com.dorritia.yibengbeng.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class ConnectUtil {

	/**
	 * Shared by every caller, so all requests from the app compete for the same two connections.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static final int TIME_OUT = 60 * 1000;
	private static final int MAX_CONNECTIONS = 2;
	private static final String TAG = ConnectUtil.class.getSimpleName();

	static {
		client.setTimeout(TIME_OUT);
		client.setMaxConnections(MAX_CONNECTIONS);
	}

	public static void postRequest(Context context, String url,
			RequestParams params,
			final JsonHttpResponseHandler asyncHttpResponseHandler) {
		if (!BasicTool.isNetworkConnected(context)) {
			Toast.makeText(context,
					context.getString(R.string.net_null_msg), Toast.LENGTH_SHORT).show();
			return;
		} else {
			RequestParams mParams = addExtra(params, context);
			// Only the URL is logged; the parameters carry the token, IMEI and signature
			L.i(TAG, getAbsoluteUrl(context, url));
			client.post(getAbsoluteUrl(context, url), mParams,
					asyncHttpResponseHandler);
		}
	}

	public static void originalRequest(String url, RequestParams params,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		client.post(url, params, asyncHttpResponseHandler);
		// params must not be null here, since toString is called on it after the post is started.
		Log.i(TAG, url + params.toString());
	}

	private static RequestParams addExtra(RequestParams params,
			Context context) {
		// Separate map that feeds only the signature, so any other fields the caller added are
		// sent but not signed.
		HashMap<String, String> param = new HashMap<String, String>();
		if (params == null)
			params = new RequestParams();

		// The timestamp is read once so that the value sent and the value signed are identical.
		String ts = DetectTool.getTS();
		params.put("token", DetectTool.getToken());
		params.put("version", DetectTool.getVersionName());
		params.put("mn", DetectTool.getType());
		params.put("ts", ts);
		params.put("imei", DetectTool.getIMEI(context));

		if (params.has("param")) {
			// The JSON value of "param" is cut from the text form of all params, from the first
			// '{' to the last '}', so nested objects and braces inside its texts stay in the slice.
			String str = params.toString();
			String mParam = str.substring(str.indexOf("{"),
					str.lastIndexOf("}") + 1);
			param.put("param", mParam);
		}

		param.put("token", DetectTool.getToken());
		param.put("version", DetectTool.getVersionName());
		param.put("mn", DetectTool.getType());
		param.put("ts", ts);
		param.put("imei", DetectTool.getIMEI(context));

		// sign is added last and covers only the map built above, not the sign field itself.
		params.put("sign", DetectTool.getSign(param));
		return params;
	}

	private static String getAbsoluteUrl(Context context, String relativeUrl) {
		String c_url = relativeUrl;
		// For example, "list" becomes "list?" and "list?" stays unchanged before the host is put
		// in front.
		if (!relativeUrl.endsWith("?"))
			c_url += "?";
		return BaseMainApp.getInstance().getMainHostUrl(context) + c_url;
	}

}
