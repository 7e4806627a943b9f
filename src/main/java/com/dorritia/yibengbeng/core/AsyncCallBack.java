package com.dorritia.yibengbeng.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Common response handler for the app's JSON requests. A successful reply is handed unchanged to
 * {@link #resultCallBack(JSONObject)}; failures only show a toast. While the request runs a
 * {@link Loading} dialog shows {@link #getLoadingMsg()}, unless that text is null or empty.
 * <p>
 * Subclasses are mostly inner classes of activities and fragments, so this class declares no
 * accessible fields and no members that could hide the names of the enclosing class.
 */
public class AsyncCallBack extends JsonHttpResponseHandler {

	private static final String LOG_TAG = "AsyncCallBack";
	/**
	 * Text of the toast shown when a request fails or the reply is not a JSON object.
	 */
	private static final String FAILURE_MSG = "网络请求失败，请稍后重试";

	/**
	 * May be null, for example when a fragment sends a request before it is attached.
	 */
	private Context mContext;
	private Loading mLoading;

	public AsyncCallBack(Context context) {
		super();
		// Nothing is shown here: without a network the request is never sent, and onStart is the
		// only place that opens the dialog.
		this.mContext = context;
	}

	/**
	 * Receives the whole JSON object of a successful reply. The base implementation does nothing,
	 * so overrides may skip calling it.
	 */
	protected void resultCallBack(JSONObject result) {
	}

	/**
	 * Text of the loading dialog. Null or empty means no dialog is shown.
	 */
	public String getLoadingMsg() {
		return null;
	}

	@Override
	public void onStart() {
		super.onStart();
		String text = getLoadingMsg();
		if (text == null || text.length() == 0) {
			return;
		}
		// Only an activity can host the dialog, and a finishing one has no window left to show it
		// in; a null context also stops here.
		if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
			return;
		}
		try {
			// Theme 0 takes the default dialog theme of the activity.
			mLoading = new Loading(mContext, 0, text);
			mLoading.show();
		} catch (RuntimeException e) {
			// The window may already be gone (BadTokenException); the request still runs.
			Log.w(LOG_TAG, "loading dialog not shown", e);
			mLoading = null;
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// Runs after both success and failure, so the dialog never stays up.
		dismissLoading();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		// A null object is treated as an unusable reply, so resultCallBack never receives null.
		if (response == null) {
			showFailure();
			return;
		}
		resultCallBack(response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		// Every reply of the server is an object holding "data"; anything else is an error.
		showFailure();
	}

	/**
	 * A body that did not parse as JSON arrives here and counts as a failure, like any reply that
	 * is not an object.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		showFailure();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		Log.w(LOG_TAG, "request failed, status " + statusCode, throwable);
		showFailure();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		Log.w(LOG_TAG, "request failed, status " + statusCode, throwable);
		showFailure();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		Log.w(LOG_TAG, "request failed, status " + statusCode, throwable);
		showFailure();
	}

	private void dismissLoading() {
		if (mLoading != null) {
			try {
				if (mLoading.isShowing()) {
					mLoading.dismiss();
				}
			} catch (RuntimeException e) {
				// The activity was finished meanwhile and its window is already detached.
				Log.w(LOG_TAG, "loading dialog not dismissed", e);
			}
			// Cleared even when dismiss threw, so a later call never touches the same dialog
			// again.
			mLoading = null;
		}
	}

	private void showFailure() {
		// Without a context no toast can be made, and the failure is dropped silently.
		if (mContext == null) {
			return;
		}
		try {
			// The application context outlives the activity, so the toast can still show if the
			// screen closed while the request ran.
			Context appContext = mContext.getApplicationContext();
			Toast.makeText(appContext != null ? appContext : mContext, FAILURE_MSG,
					Toast.LENGTH_SHORT).show();
		} catch (RuntimeException e) {
			Log.w(LOG_TAG, "failure toast not shown", e);
		}
	}
}
