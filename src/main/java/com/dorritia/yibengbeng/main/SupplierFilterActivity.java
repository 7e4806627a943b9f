/*
 * Lets the user pick one area from a server list and return it to the caller. onCreate removes the
 * title bar, binds the header buttons and starts HttpPost. The response fills list and the adapter
 * in initListView. Tapping a row marks it as the single selection and records its id and name. The
 * confirm button returns these with result code 200, and back just closes.
 */
package com.dorritia.yibengbeng.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.adapter.CommAdapter;
import com.dorritia.yibengbeng.adapter.holder.CommViewHolder;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供应商筛选Activity
 */
public class SupplierFilterActivity extends Activity implements View.OnClickListener {
	private ListView listView;

	/**
	 * Area rows from the server; each map also holds an isSelect flag that the adapter reads.
	 */
	private List<Map<String, Object>> list;
	private CommAdapter<String> adapter;

	/**
	 * Id and name of the tapped area; both stay null if confirm is pressed before any tap.
	 */
	private String selectId;
	private String selectName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_supplier_filter);
		initHeadView();
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.lv_supplier_filter);
		HttpPost();

	}

	/**
	 * 发送网络请求 查询地区列表
	 */
	private void HttpPost() {
		// 得到请求参数 params
		RequestParams params = new RequestParams();

		// The area list request takes no filters, so an empty object is sent.
		JSONObject object = new JSONObject();
		String relativeUrl = "area/1234/getAreaList";

		params.put("param", object);
		// 用ConnectUtil发起一个post请求
		ConnectUtil.postRequest(this, relativeUrl, params,
				new AsyncCallBack(this) {
					@Override
					protected void resultCallBack(JSONObject result) {
						super.resultCallBack(result);
						try {
							JSONObject data = result.getJSONObject("data");
							initListView(data);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获得json数据中的 地区列表 初始化listView
	 * 
	 * @param: data
	 */
	protected void initListView(JSONObject data) throws JSONException {
		JSONArray arrArea = data.getJSONArray("areaList");
		// The list is built only once; a later response would not replace it.
		if (list == null) {
			// 将JSON串转化为list数据
			list = BasicTool.jsonArrToList(arrArea.toString());
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> map = list.get(i);
				// Every row starts unselected. The flag is stored as the int 0 here but as the
				// strings "0" or "1" on click; convert compares String.valueOf results, so both
				// forms match "0".
				map.put("isSelect", 0);
			}
		}

		if (adapter == null) {
			adapter = new CommAdapter<String>(this, list, R.layout.item_price) {
				@Override
				public void convert(CommViewHolder holder,
						Map<String, Object> item) {
					TextView tvContent = (TextView) holder
							.getView(R.id.tv_price);
					ImageView tvSelect = (ImageView) holder
							.getView(R.id.selected);

					tvContent.setText(String.valueOf(item.get("areaName")));
					String isSelect = String.valueOf(item.get("isSelect"));
					// Only "0" and "1" are handled, toggling the check mark.
					if (isSelect.equals("0")) {
						tvSelect.setVisibility(View.GONE);
					} else if (isSelect.equals("1")) {
						tvSelect.setVisibility(View.VISIBLE);
					}

				}
			};

			listView.setAdapter(adapter);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing every flag before marking the tapped row keeps at most one area
				// selected; notifyDataSetChanged then redraws the marks.
				for (int i = 0; i < list.size(); i++) {
					list.get(i).put("isSelect", "0");
				}
				list.get(position).put("isSelect", "1");
				adapter.notifyDataSetChanged();
				selectId = String.valueOf(list.get(position).get("id"));
				selectName = String.valueOf(list.get(position).get("areaName"));
			}
		});
	}

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_supplier_title_back);
		TextView tvConfirm = (TextView) findViewById(R.id.tv_supplier_confirm);
		ivBack.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_supplier_title_back:// 返回
			finish();
			break;
		case R.id.tv_supplier_confirm:// 确认
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("selectId", selectId);
			bundle.putString("selectName", selectName);
			intent.putExtras(bundle);
			// Result code 200 is what SupplierListActivity checks, together with its request code
			// 100.
			setResult(200, intent);
			finish();
			break;
		}
	}

}
