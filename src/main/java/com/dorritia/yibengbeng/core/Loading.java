/*
 * Loading dialog with no title that shows a progress spinner above a message. The back key cannot
 * cancel it. The message is a fixed loading text unless the three-argument constructor passes
 * another one.
 */
package com.dorritia.yibengbeng.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;

public class Loading extends Dialog {

	/**
	 * Kept because onCreate inflates the layout with this context.
	 */
	private Context context = null;
	private String loadingMsg = "正在加载...";

	public Loading(Context context) {
		super(context);
		this.context = context;
	}

	public Loading(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public Loading(Context context, int theme, String msg) {
		super(context, theme);
		this.context = context;
		this.loadingMsg = msg;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View v = mInflater.inflate(R.layout.loading_style_layout, null);
		setContentView(v);
		// Back presses cannot close it, so whoever shows it must dismiss it.
		this.setCancelable(false);

		ProgressBar pb = (ProgressBar) findViewById(R.id.loadingProgressBar);
		pb.setVisibility(View.VISIBLE);

		TextView tv = (TextView) findViewById(R.id.loadingText);
		// The text is set only here, so the message given to the constructor is what appears.
		tv.setText(loadingMsg);
		tv.setVisibility(View.VISIBLE);
	}

	protected void onStop() {
		Log.d("TAG", "+++++++++++++++++++++++++++");
	}
}
