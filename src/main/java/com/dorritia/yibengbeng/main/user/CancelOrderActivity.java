/*
 * Shows an order-status screen with a back arrow and a title. onCreate sets the layout and wires
 * the header, then places an OrderStatusFrag, built with the string "9" and this activity, into
 * the frag_main_cancel container; tapping the back arrow finishes the activity.
 */
package com.dorritia.yibengbeng.main.user;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.main.frag.OrderStatusFrag;

/**
 * 取消订单
 */

public class CancelOrderActivity extends FragmentActivity {

	/**
	 * head
	 */
	private ImageView ivBack;//返回键

	private TextView tvTitle;//标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_order);
		// Header setup runs only after setContentView, because findViewById searches the layout
		// set there.
		initHeadView();
		initView();
	}

	private void initView() {

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// The fragment receives its status code "9" and the host activity through its constructor
		// rather than through arguments.
		OrderStatusFrag frag = new OrderStatusFrag("9", this);
		transaction.replace(R.id.frag_main_cancel, frag, "cancel");
		transaction.commit();
	}


	//初始化headView
	private void initHeadView() {
		ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		tvTitle = (TextView) findViewById(R.id.tv_title_content_text);

		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelOrderActivity.this.finish();
			}
		});
		tvTitle.setText(getString(R.string.user_cancle_order));
	}
}
