/*
 * Shows a two-button confirm dialog. The yes and no callbacks are fixed when the object is built,
 * so each call can reuse the same handlers with a different title, message and button text.
 */
package com.dorritia.yibengbeng.common.cusview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 自定义dialog
 * 
 * 
 */
public class CusDialog {

	private Context context = null;
	private DialogInterface.OnClickListener yesListener = null;
	private DialogInterface.OnClickListener noListener = null;

	public CusDialog(Context context, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		this.context = context;
		this.yesListener = yesListener;
		this.noListener = noListener;
	}

	/**
	 * 确认框
	 * 
	 * @param title  -
	 *            标题
	 * @param msg  -
	 *            内容
	 * @param yesTip  -
	 *            确认按钮
	 * @param noTip -
	 *            取消按钮
	 */
	public void showConfimDialog(String title, String msg, String yesTip, String noTip) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(yesTip, yesListener);
		builder.setNegativeButton(noTip, noListener);
		// Each call builds and shows a new dialog. AlertDialog closes itself after either button
		// is clicked, then runs the matching listener.
		builder.create().show();
	}

}
