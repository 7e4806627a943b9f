/*
 * Settings screen with an about-us panel and a log-out action. The tag field records which panel
 * is visible: opening about-us hides the settings list and sets tag to 1. In that state the back
 * arrow switches back to the settings list instead of finishing the activity. Logging out opens
 * the login screen, clears the session fields on BaseMainApp and then calls its exit.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.main.login.LoginActivity;

/**
 * 设置页面
 * 
 */
public class SetActivity extends Activity implements View.OnClickListener {
	private LinearLayout linSet, linAboutUs;
	/**
	 * 0 while the settings list is visible, 1 while the about-us panel is visible; the back arrow
	 * reads it.
	 */
	private int tag = 0;// 1代表关于我们

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with BaseMainApp, whose exit is called on log-out.
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_set);
		this.initHeadView();
		this.initView();
	}

	/** 初始化头部显示 */
	private void initHeadView() {
		ImageView ivLeftBack = (ImageView) this
				.findViewById(R.id.iv_title_left_back);
		TextView tvTitleTxt = (TextView) this
				.findViewById(R.id.tv_title_content_text);
		ivLeftBack.setVisibility(View.VISIBLE);
		tvTitleTxt.setVisibility(View.VISIBLE);
		ivLeftBack.setOnClickListener(this);
		tvTitleTxt.setText(R.string.set_title);
	}

	/** 初始化控件. */
	private void initView() {
		linSet = (LinearLayout) this.findViewById(R.id.lin_set);
		TextView tvAboutUs = (TextView) this
				.findViewById(R.id.tv_set_about_us);
		TextView tvExitAccount = (TextView) this
				.findViewById(R.id.tv_set_exit_account);
		linAboutUs = (LinearLayout) this.findViewById(R.id.lin_set_baout_us);

		tvAboutUs.setOnClickListener(this);
		tvExitAccount.setOnClickListener(this);
	}

	/***
	 * 设置按钮点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left_back:
			// With about-us open, back only swaps the panels and resets tag, so a second press
			// finishes the activity.
			if (tag == 0)
				this.finish();
			else if (tag == 1) {
				tag = 0;
				linAboutUs.setVisibility(View.GONE);
				linSet.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_set_about_us:
			tag = 1;
			linAboutUs.setVisibility(View.VISIBLE);
			linSet.setVisibility(View.GONE);
			break;
		case R.id.tv_set_exit_account:
			// The login screen is started before the session is cleared and exit is called.
			Intent intent = new Intent(this, LoginActivity.class); 
			this.startActivity(intent);
			BaseMainApp.getInstance().mid = "";
			BaseMainApp.getInstance().user=null;
			BaseMainApp.getInstance().isLogin = false;
			BaseMainApp.getInstance().exit();
			break;
		default:
			break;
		}

	}
}
