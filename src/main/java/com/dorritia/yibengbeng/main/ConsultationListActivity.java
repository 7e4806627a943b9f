/*
 * Shows a list of news articles fetched from the server in a single POST, and opens a detail
 * screen for the row whose detail text is tapped. onCreate sets up the title bar and the list, and
 * initView sends httpPost once. The AsyncRequst callback takes data.newsList out of the reply and
 * hands it to initListData, which binds each row through a CommAdapter. onRefresh and onLoadMore
 * only reset or advance pageIndex and set isFreshing; they send no request themselves.
 */
package com.dorritia.yibengbeng.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.adapter.CommAdapter;
import com.dorritia.yibengbeng.adapter.holder.CommViewHolder;
import com.dorritia.yibengbeng.common.pullableView.PullToRefreshLayout;
import com.dorritia.yibengbeng.common.pullableView.PullableListView;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationListActivity extends Activity implements
		PullToRefreshLayout.OnRefreshListener {

	private PullToRefreshLayout layout;
	private PullableListView listView;
	/**
	 * Row maps parsed from the dataList array; filled on the first reply and then reused by every
	 * later adapter.
	 */
	private List<Map<String, Object>> list;

	// 上拉加载时的索引
	private int pageIndex = 0;
	// 每页加载出来的数据
	private int pageSize = 10;
	// 是否正在刷新
	private boolean isFreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_consultation_list);
		initHeadView();
		initView();
	}

	private void initHeadView() {
		ImageView leftBtn = (ImageView) findViewById(R.id.iv_title_left_back);
		TextView headTV = (TextView) findViewById(R.id.tv_title_content_text);

		leftBtn.setVisibility(View.VISIBLE);
		headTV.setVisibility(View.VISIBLE);

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headTV.setText(R.string.consultation_title);
	}

	private void initView() {
		layout = (PullToRefreshLayout) findViewById(R.id.pullConsultationLayout);
		listView = (PullableListView) findViewById(R.id.pullConsultationListView);
		layout.setOnRefreshListener(this, true);
		listView.setPullUp(false);
		listView.setPullDown(false);
		// Requests the list once while the screen is built; the reply arrives in
		// AsyncRequst.resultCallBack.
		httpPost(1, "");

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Returns paging to the first page and marks a refresh in progress; no request is made
		// here.
		pageIndex = 0;
		isFreshing = true;
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Advances the page index, e.g. from 0 to 1 on the first load-more; the value is kept only
		// in this field.
		pageIndex += 1;
		isFreshing = true;
	}

	/**
	 * Posts an empty JSON object under the key param to the news list path; the reply goes to an
	 * AsyncRequst bound to this activity as its Context.
	 */
	private void httpPost(int tag, String msg) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		String relativeUrl = "news/1234/newslist";
		params.put("param", object);
		ConnectUtil.postRequest(ConsultationListActivity.this, relativeUrl,
				params, new AsyncRequst(this));
	}

	/**
	 * On the first call, converts the dataList array into row maps, and a missing dataList throws
	 * JSONException to resultCallBack; later calls keep the earlier list and only build a fresh
	 * adapter over it.
	 */
	public void initListData(JSONObject jsonObject) throws JSONException {
		if (list == null) {
			list = BasicTool.jsonArrToList(jsonObject.getJSONArray("dataList")
					.toString());
		}
		CommAdapter<String> adapter = new CommAdapter<String>(this, list,
				R.layout.item_consultation_list) {

			@Override
			public void convert(CommViewHolder holder, Map<String, Object> item) {
				ImageView ico = holder.getView(R.id.item_consultation_ico);
				TextView title = holder
						.getView(R.id.item_consultation_platform);
				TextView desc = holder.getView(R.id.item_consultation_introduce);
				TextView time = holder.getView(R.id.item_consultation_date);
				TextView detailTV = holder.getView(R.id.tv_consultation_detail);
				title.setText(String.valueOf(item.get("articleName")));
				desc.setText(String.valueOf(item.get("articleDesc")));
				time.setText(String.valueOf(item.get("createTime")));
				// Final so the click listener below can capture it and pass it as the articId
				// extra to ConsultationDetailActivity.
				final String articId = String.valueOf(item.get("dataId"));
				detailTV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent detailIntent=new Intent(ConsultationListActivity.this,ConsultationDetailActivity.class);
						detailIntent.putExtra("articId", articId);
						ConsultationListActivity.this.startActivity(detailIntent);
					}
				});
			}
		};
		listView.setAdapter(adapter);
	}

	private class AsyncRequst extends AsyncCallBack {

		public AsyncRequst(Context context) {
			super(context);
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				JSONObject data = result.getJSONObject("data");
				initListData(data.getJSONObject("newsList"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getLoadingMsg() {
			return getString(R.string.loading_tip);
		}
	}
}
