/*
 * Shows a paged supplier list with pull-to-refresh, pull-up paging and an optional province
 * filter. httpPost sends the current pageIndex and pageSize, plus provinceName as busiCompProv
 * when it is set. Its callback ends any running refresh animation and, when state is 0, hands data
 * to initListView. That method clears the list for a first or empty page, updates pull-up through
 * showPage and appends rows in initList. onRefresh, onLoadMore, the filter result and the default
 * radio button all change pageIndex or provinceName before calling httpPost, so these fields are
 * the state every request shares.
 */
package com.dorritia.yibengbeng.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.adapter.CommAdapter;
import com.dorritia.yibengbeng.adapter.holder.CommViewHolder;
import com.dorritia.yibengbeng.base.BaseApplication;
import com.dorritia.yibengbeng.common.pullableView.PullToRefreshLayout;
import com.dorritia.yibengbeng.common.pullableView.PullableListView;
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
 * 供应商列表
 */
public class SupplierListActivity extends Activity implements PullToRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {
	private RadioButton rbDefault,rbFilter;

	private PullableListView listView;
	private PullToRefreshLayout layout;

	private List<Map<String, Object>> list;
	private CommAdapter<String> adapter;

	/**
	 * Zero-based page number sent with each request; reset to 0 whenever the list restarts.
	 */
	private int pageIndex = 0;// 自定义页码
	private int pageSize = 10;// 每页显示几条数据
	/**
	 * Filled from the filter screen's result; provinceName is what requests send as busiCompProv.
	 */
	private String provinceId,provinceName;
	/**
	 * True while a pull gesture waits for its response, so the callback knows to call
	 * refreshFinish.
	 */
	private boolean isFreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_supplier_list);
		initView();
	}

	private void initView() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rbDefault = (RadioButton) findViewById(R.id.rb_supplier_default);
		rbFilter = (RadioButton) findViewById(R.id.rb_supplier_filter);
		layout = (PullToRefreshLayout) findViewById(R.id.pullSupplierlayout);
		listView = (PullableListView) findViewById(R.id.pullSupplierListView);
		// Pull-down refresh is on from the start; pull-up stays off until showPage finds more
		// pages.
		layout.setOnRefreshListener(this, true);
		listView.setPullDown(true);
		listView.setPullUp(false);
		
		rbDefault.setOnCheckedChangeListener(this);
		rbFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SupplierListActivity.this, SupplierFilterActivity.class);
				// Request code 100 is matched in onActivityResult together with
				// SupplierFilterActivity's result code 200.
				startActivityForResult(intent, 100);
			}
		});
		httpPost();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==100 && resultCode == 200 && data!=null){
			provinceId = data.getStringExtra("selectId");
			provinceName = data.getStringExtra("selectName");
			if (list != null) {
				// Empties the visible list at once so old rows don't show while the filtered page
				// loads.
				list.clear();
				adapter.notifyDataSetChanged();
			}
			// The filtered list starts again from the first page.
			pageIndex = 0;
			httpPost();
		}
	}

	/** 查询供应商列表 POST参数获取  **/
	private void httpPost() {
		String relativeUrl = "business/1234/getBussinessList";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("pageIndex", pageIndex);
			object.put("pageSize", pageSize);
			// A null or empty province means the filter key is left out entirely.
			if(provinceName!=null && !provinceName.equals("")){
			object.put("busiCompProv", provinceName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("param", object);
		ConnectUtil.postRequest(this, relativeUrl, params, new AsyncCallBack(this){
			@Override
			protected void resultCallBack(JSONObject result) {
				super.resultCallBack(result);
				try {
					// The animation is stopped before parsing, so it ends even if the state is
					// non-zero or a key is missing.
					if (isFreshing) {
						isFreshing = false;
						layout.refreshFinish(0);
					}
					JSONObject data = result.getJSONObject("data");
					int state = data.getInt("state");
					data.getString("msg");

					if (state == 0) {
						initListView(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public String getLoadingMsg() {
				return getString(R.string.loading_tip);
			}
		});

	}

	/**
	 * 获得json数据中的 供应商列表 businessList 初始化listView
	 * 
	 * @param: data
	 */
	protected void initListView(JSONObject data) throws JSONException {
		int rowCount = data.getInt("rowCount");
		if (rowCount >= 0 || list != null) {
			// && binds tighter than ||, so this reads (rowCount < 1 and list exists) or (first
			// page and list exists). A first page or an empty result replaces the old rows, while
			// later pages append to them.
			if (rowCount < 1&&list!=null || pageIndex<1&& list!=null) {
				list.clear();
			}
			JSONArray arrBusiness = data.getJSONArray("businessList");
			
			// 判断是否显示上拉加载更多的页脚
			showPage(rowCount);
			initList(arrBusiness);
		}
	}
	
	/**用于初始化listview
	 */
	private void initList(JSONArray arrBusiness) {
		// The first response creates the list the adapter is bound to; later responses add to that
		// same list object so the adapter sees them.
		if (list == null) {
			list = BasicTool.jsonArrToList(arrBusiness.toString());
		} else {
			list.addAll(BasicTool.jsonArrToList(arrBusiness.toString()));
		}

		if (adapter == null) {
			adapter = new CommAdapter<String>(this, list, R.layout.item_supplier_list) {
				@Override
				public void convert(CommViewHolder holder, Map<String, Object> item) {

					ImageView ivIco = (ImageView) holder.getView(R.id.item_supplier_ico);
					TextView tvName = (TextView) holder.getView(R.id.item_supplier_name);
					TextView tvScale = (TextView) holder.getView(R.id.item_supplier_scale);
					TextView tvProduct = (TextView) holder.getView(R.id.item_supplier_product);

					// The logo loads asynchronously; String.valueOf turns a missing URL into the
					// text "null".
					BaseApplication.imageLoader.displayImage(String.valueOf(item.get("businessLogoUrl")), ivIco, BaseApplication.options);
					tvName.setText(String.valueOf(item.get("busiCompName")));
					tvProduct.setText(String.valueOf(item.get("busiCompProduct")));
				}
			};
			listView.setAdapter(adapter);


		} else {
			adapter.notifyDataSetChanged();
		}
		
		// Row taps open SupplierDetailActivity with the row's bid, company name and product, read
		// from list at tap time.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SupplierListActivity.this,SupplierDetailActivity.class);
				intent.putExtra("bid", String.valueOf(list.get(position).get("bid")));
				intent.putExtra("companyName", String.valueOf(list.get(position).get("busiCompName")));
				intent.putExtra("product", String.valueOf(list.get(position).get("busiCompProduct")));
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 根据总条目数决定是否允许上拉加载更多
	 * @param:rowCount (总条目数)
	 */
	private void showPage(int rowCount) {
		// Gives the last zero-based page index. For example, rowCount 25 and pageSize 10 give
		// ceil(2.5)-1 = 2, so pull-up stays on for pages 0 and 1 and turns off on page 2. A
		// rowCount of 0 gives -1, which keeps it off.
		int totalPage = (int) Math.ceil((double) rowCount / (double) pageSize) - 1;
		if (totalPage > pageIndex) {
			listView.setPullUp(true);
		} else {
			listView.setPullUp(false);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Refresh restarts from page 0, so initListView clears the rows before adding the new
		// first page.
		pageIndex = 0;
		isFreshing = true;
		httpPost();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Moves to the next page; its rows are appended because pageIndex is no longer below 1.
		// isFreshing lets the callback end the load-more animation too.
		pageIndex+=1;
		isFreshing = true;
		httpPost();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking also fires this listener, so the reload happens only when the default button
		// becomes checked; it drops the province filter and starts again from the first page.
		if(rbDefault.isChecked()){
			provinceName=null;
			pageIndex=0;
			httpPost();
		}
	}
}
