package com.dorritia.yibengbeng.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;

/**
 * 商品筛选界面：价格区间和分类。由ProductListActivity以请求码100打开，extra "classValue"为列表
 * 当前的分类名（可为null）；确定后以RESULT_OK返回beginPrice、endPrice和classId。
 */
public class ShopFilterActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_CLASS = 100;
	private EditText edtBeginPrice, edtEndPrice;
	private TextView tvClass;
	/** The list's own class name; when set, the class cannot be changed here. */
	private String classValue;
	/** The class picked in ClassifyActivity, null for all classes. */
	private String classId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window title must be removed before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_shop_filter);
		initHeadView();
		initView();
	}

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("筛选");
		ivBack.setOnClickListener(this);
	}

	private void initView() {
		// Null when the list has no class of its own; this decides whether the class row is
		// clickable and whether classId is returned.
		classValue = getIntent().getStringExtra("classValue");
		edtBeginPrice = (EditText) findViewById(R.id.edt_shop_filter_begin_price);
		edtEndPrice = (EditText) findViewById(R.id.edt_shop_filter_end_price);
		tvClass = (TextView) findViewById(R.id.tv_shop_filter_class);
		// The class row opens the picker only when the list was not opened with a class.
		if (classValue == null) {
			findViewById(R.id.rl_shop_filter_class).setOnClickListener(this);
			tvClass.setText("全部");
		} else {
			tvClass.setText(classValue);
		}
		findViewById(R.id.tv_shop_filter_reset).setOnClickListener(this);
		findViewById(R.id.tv_shop_filter_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left_back:// 返回
			finish();
			break;
		case R.id.rl_shop_filter_class:// 选择分类
			Intent intent = new Intent(this, ClassifyActivity.class);
			intent.putExtra("type", "fromClass");
			startActivityForResult(intent, REQUEST_CLASS);
			break;
		case R.id.tv_shop_filter_reset:// 重置
			edtBeginPrice.setText("");
			edtEndPrice.setText("");
			// With a class fixed by the list, reset clears only the prices.
			if (classValue == null) {
				classId = null;
				tvClass.setText("全部");
			}
			break;
		case R.id.tv_shop_filter_confirm:// 确定
			confirm();
			break;
		}
	}

	/**
	 * An empty bound is returned as "0", the list's value for no limit; bounds given in the wrong
	 * order are swapped.
	 */
	private void confirm() {
		String begin = priceText(edtBeginPrice);
		String end = priceText(edtEndPrice);
		try {
			// An end of "0" means no upper limit and is never swapped. Begin 50 and end 20 are
			// returned as 20 and 50.
			if (!end.equals("0") && Double.parseDouble(begin) > Double.parseDouble(end)) {
				String temp = begin;
				begin = end;
				end = temp;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("beginPrice", begin);
		bundle.putString("endPrice", end);
		// The list uses classId only when it was opened without a class; "0" means all classes.
		if (classValue == null) {
			bundle.putString("classId", classId == null ? "0" : classId);
		}
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	private String priceText(EditText edt) {
		String text = edt.getText().toString().trim();
		// Blank text gives "0", the same value as an untouched field; "  " gives "0".
		return text.length() == 0 ? "0" : text;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ClassifyActivity (type "fromClass") returns the picked class as "value" and "classId".
		if (requestCode == REQUEST_CLASS && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			Bundle bundle = data.getExtras();
			// A result without classId keeps the previous pick and its label.
			if (bundle.getString("classId") != null) {
				classId = bundle.getString("classId");
				tvClass.setText(bundle.getString("value"));
			}
		}
	}
}
