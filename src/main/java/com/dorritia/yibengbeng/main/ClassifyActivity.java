/*
 * Fetches the category tree and builds a vertical list of top-level category names. Tapping a name
 * highlights it through setTextViewBG and replaces the content frame with a ClassifyListFrag built
 * from that category's classListTwo array. mView, mTextView and mImageView are parallel arrays
 * indexed by list position, and each row's tag holds the same index. After building the list, the
 * first row is clicked programmatically so a sub-list shows immediately.
 */
package com.dorritia.yibengbeng.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.main.frag.ClassifyListFrag;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类界面
 */
public class ClassifyActivity extends FragmentActivity {
	private ImageView ivBack;
	private TextView tvTitle;
	private String[] classify;
	private LinearLayout linClassify;
	private View[] mView;
	private TextView[] mTextView;
	private ImageView[] mImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_classify);
		initHeadView();
		initView();
	}

	private void initHeadView() {
		ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		tvTitle = (TextView) findViewById(R.id.tv_title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle.setText("分类");
	}

	private void initView() {
		httpPost();
	}
	
	private void httpPost()
	{
		RequestParams params = new RequestParams();
		JSONObject jsonObj = new JSONObject();
		try {
			// The request always sends the fixed bid 57 rather than a value from app state.
			jsonObj.put("bid", 57);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("param", jsonObj);
		String url = "productclass/1234/getProductClass";
		ConnectUtil.postRequest(this, url, params, new AsyncRequst(ClassifyActivity.this));
	}
	
	private class AsyncRequst extends AsyncCallBack
	{

		public AsyncRequst(Context context) {
			super(context);
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				JSONObject data = result.getJSONObject("data");
				JSONArray classListOne = data.getJSONArray("classListOne");
				// Only classListOne is read here. Each element must carry "name" and
				// "classListTwo", or the whole build stops in the catch.
				initClassifyList(classListOne);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getLoadingMsg() {
			return getString(R.string.loading);
		}
		
	}
	
	private void initClassifyList(JSONArray array) throws JSONException
	{
		int length = array.length();
		// An empty category list returns early, leaving the arrays null and no fragment shown.
		if(length<1)
		{
			return;
		}
		classify = new String[length];
		for(int i = 0;i<array.length();i++)
		{
			JSONObject object = array.getJSONObject(i);
			String name = object.getString("name");
			classify[i] = name;
		}
		
		linClassify = (LinearLayout) findViewById(R.id.lv_classify_main);
		linClassify.removeAllViews();
		
		mView = new View[length];
		mTextView = new TextView[length];
		mImageView = new ImageView[length];
		for(int i = 0;i<length;i++)
		{
			JSONArray listTwo = array.getJSONObject(i).getJSONArray("classListTwo");
			View view = getLayoutInflater().inflate(R.layout.item_text_list, null);
			// The row index is stored as the tag so the click handler can tell setTextViewBG which
			// row to highlight.
			view.setTag(i);
			mView[i] = view;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setTextViewBG(Integer.valueOf(String.valueOf(v.getTag())));
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					ClassifyListFrag mfrag = new ClassifyListFrag(listTwo);
					// replace with tag "classify" keeps only one sub-list fragment in the frame.
					// Repeated taps swap it rather than stacking.
					transaction.replace(R.id.fl_classify_content,mfrag,"classify");
					transaction.commit();
				}
			});
			TextView tv = (TextView) view.findViewById(R.id.item_text_content);
			tv.setText(classify[i]);
			ImageView line = (ImageView) view.findViewById(R.id.item_text_red_line);
			mImageView[i] = line;
			mTextView[i] = tv;
			linClassify.addView(view,i);
		}
//		模拟点击第一项
		if(mView.length!=0)
		mView[0].performClick();
	}
	
	/**
	 * Restyles every row so only the one at position stands out: its red line is visible, and it
	 * gets a white background and red text. The others keep their line space as INVISIBLE. For
	 * example, position 2 of 4 styles only index 2 as selected.
	 */
	protected void setTextViewBG(int position)
	{
		int length = mTextView.length;
		for(int i=0;i<length;i++)
		{
			TextView   tempText = mTextView[i];
			ImageView  tempRedLine = mImageView[i];
			if(i==position)
			{
				tempRedLine.setVisibility(View.VISIBLE);
				tempText.setBackgroundResource(R.color.pure_white);
				tempText.setTextColor(getResources().getColor(R.color.text_color_red));
			}else {
				tempRedLine.setVisibility(View.INVISIBLE);
				tempText.setBackgroundResource(R.color.color_ee);
				tempText.setTextColor(getResources().getColor(R.color.color_00));
			}
		}
		
	}
}
