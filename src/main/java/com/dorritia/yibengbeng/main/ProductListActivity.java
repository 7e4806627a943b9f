/*
 * Lists products page by page in a list and a grid that share one row list, loaded by posting a
 * JSON "param" to the product list endpoint. Paging, sort, search and filter state live in fields;
 * each reload path sets them, resets pageIndex to 0 and calls httpPost, while pull-up loading
 * raises pageIndex instead. The response callback ends any pull animation, initListData then
 * clears or appends rows, and showPage enables pull-up only while pages remain. Filter choices
 * return through onActivityResult, and a tapped row opens ProductDetailActivity.
 */
package com.dorritia.yibengbeng.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.adapter.CommAdapter;
import com.dorritia.yibengbeng.adapter.holder.CommViewHolder;
import com.dorritia.yibengbeng.base.BaseApplication;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.common.ComParamsSet;
import com.dorritia.yibengbeng.common.pullableView.PullToRefreshLayout;
import com.dorritia.yibengbeng.common.pullableView.PullableGridView;
import com.dorritia.yibengbeng.common.pullableView.PullableListView;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.Arith;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private PullToRefreshLayout layout, gridLayout;
	private PullableListView listView;
	private PullableGridView gridView;
	private RadioButton rbDefault, rbSale, rbPrice, rbFilter;
	private CommAdapter<String> adapterList;
	private CommAdapter<String> adapterGrid;
	private List<Map<String, Object>> list;
	private int pageIndex = 0;// 当前页
	private int pageSize = 10;// 显示10条
	/**
	 * Set only by the pull listeners, so the response callback knows to end the refresh animation
	 * on both layouts, whichever one was pulled.
	 */
	private boolean isFreshing = false;
	/**
	 * Starts at 2 (grid); the switch button flips it between 1 and 2, and convert reads its
	 * current value at bind time to size images.
	 */
	private int tag = 2;// 标识list和grid两种显示切换
	private ImageView ivSwitch, ivSearch;
	private String classId = "0";
	/**
	 * Non-null when the screen was opened with a "value" extra; it is forwarded to the filter
	 * screen and stops a filter result from replacing classId.
	 */
	private String classValue = null;
	private EditText edtSearch;
	/**
	 * Last text taken from the search box; it is sent only while non-empty, so a rejected empty
	 * search also drops the key from later requests.
	 */
	private String key;
	private String brandId = "0";
	private String priceBegin = "0";
	private String priceEnd = "0";
	// 默认为零，不排序
	private int buySort = 0;
	// 默认为零
	private int priceSort = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_product_list);
		initHeadView();
		initView();
	}

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		edtSearch = (EditText) findViewById(R.id.edt_title_search);
		ivSwitch = (ImageView) findViewById(R.id.iv_title_right_switch);
		RelativeLayout linSearch = (RelativeLayout) findViewById(R.id.rl_title_search);
		ivSearch = (ImageView) findViewById(R.id.iv_title_search);
		linSearch.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.VISIBLE);
		ivSwitch.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		ivSwitch.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
	}

	private void initView() {
		rbDefault = (RadioButton) findViewById(R.id.rb_product_default);
		rbSale = (RadioButton) findViewById(R.id.rb_product_sale_volumn);
		rbPrice = (RadioButton) findViewById(R.id.rb_product_price);
		rbFilter = (RadioButton) findViewById(R.id.rb_product_filter);
		rbDefault.setOnCheckedChangeListener(this);
		rbSale.setOnClickListener(this);
		rbPrice.setOnClickListener(this);
		rbFilter.setOnClickListener(this);

		layout = (PullToRefreshLayout) findViewById(R.id.pullProductListLayout);
		gridLayout = (PullToRefreshLayout) findViewById(R.id.pullProductGridLayout);
		listView = (PullableListView) findViewById(R.id.pullProductListListView);
		gridView = (PullableGridView) findViewById(R.id.pullProductListGrdiView);
		// Both layouts get identical listeners: pull-down reloads from page 0 and pull-up asks for
		// the next page.
		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pageIndex = 0;
				isFreshing = true;
				httpPost(1, getString(R.string.refreshing));
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				++pageIndex;
				isFreshing = true;
				httpPost(1, getString(R.string.refreshing));
			}

		}, true);
		gridLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pageIndex = 0;
				isFreshing = true;
				httpPost(1, getString(R.string.refreshing));
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				++pageIndex;
				isFreshing = true;
				httpPost(1, getString(R.string.refreshing));
			}

		}, true);
		// Pull-up loading stays off until showPage learns from a response that more pages exist.
		listView.setPullUp(false);
		listView.setPullDown(true);
		gridView.setPullUp(false);
		gridView.setPullDown(true);

		// Without extras, classId stays "0" and classValue stays null; a bundle lacking "classId"
		// makes classId null, and org.json then drops that key from the request.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			classId = bundle.getString("classId");
			classValue = bundle.getString("value");
		}

		httpPost(1, getString(R.string.loading));
	}

	private class AsyncRequst extends AsyncCallBack {
		private int tag;
		private String msg;

		public AsyncRequst(Context context, int tag, String msg) {
			super(context);
			this.tag = tag;
			this.msg = msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				// Animations end before parsing, so a malformed response, whose JSONException is
				// only printed, leaves no layout stuck refreshing and the rows unchanged.
				if (isFreshing) {
					isFreshing = false;
					layout.refreshFinish(0);
					gridLayout.refreshFinish(0);
				}
				JSONObject data = result.getJSONObject("data");
				initListData(data);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}

	}

	/**
	 * relativeUrl is set before any put, so even if a put throws, the request goes out with the
	 * fields added so far.
	 */
	private void httpPost(int tag, String msg) {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			relativeUrl = "product/1234/getProductList";
			object.put("pageIndex", pageIndex);
			object.put("pageSize", pageSize);
			object.put("rowCount", 0);
			object.put("currency", BaseMainApp.getInstance().currency);
			object.put("buySort", buySort);
			object.put("priceSort", priceSort);
			if (BasicTool.isNotEmpty(key)) {
				object.put("key", key);
			}
			object.put("priceBegin", priceBegin);
			object.put("priceEnd", priceEnd);
			object.put("classId", classId);
			object.put("brandId", brandId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("param", object);
		ConnectUtil.postRequest(this, relativeUrl, params, new AsyncRequst(
				this, tag, msg));
	}

	/**
	 * Both adapters hold this same list object, so it must only be cleared or extended, never
	 * replaced, for notifyDataSetChanged to show new rows; adapters and the click listener are set
	 * up once, on the first response that reaches here.
	 */
	private void initListView(JSONArray data) {
		if (list == null) {
			list = BasicTool.jsonArrToList(data.toString());
		} else {
			list.addAll(BasicTool.jsonArrToList(data.toString()));
		}

		if (adapterList != null && adapterGrid != null) {
			adapterList.notifyDataSetChanged();
			adapterGrid.notifyDataSetChanged();
		} else {
			adapterList = getAdapter(adapterList, R.layout.item_product_listview);
			adapterGrid = getAdapter(adapterGrid, R.layout.item_product_gridview);
			listView.setAdapter(adapterList);
			gridView.setAdapter(adapterGrid);
			listView.setOnItemClickListener(onItemClick);
			gridView.setOnItemClickListener(onItemClick);

		}

	}

	/**
	 * Example: total 25 at pageIndex 0 clears old rows and shows the first page, while at
	 * pageIndex 1 the next page is appended. A total below 1 with no list yet returns early, so no
	 * adapter is ever created; with a list, the rows are cleared instead.
	 */
	public void initListData(JSONObject data) throws JSONException {
		int rowCount = data.getInt("total");
		JSONArray array = data.getJSONArray("productList");
		if (rowCount < 1 && list == null) {
			return;
		}
		// 当数据不存在时但里面有值
		if (rowCount < 1 && list != null) {
			list.clear();
		} else if (pageIndex < 1 && list != null) {
			list.clear();
		}

		initListView(array);
		showPage(rowCount);

	}

	/**
	 * Example: total 25 and pageSize 10 give 2.5, rounded up to 3 pages, so flipPage is 2 and
	 * pull-up stays on for pageIndex 0 and 1; a total of 0 gives flipPage -1 and turns it off.
	 */
	private void showPage(int rowCount) {
		int pageCount = (int) Math.ceil(Double.valueOf(Arith
				.div(rowCount + "", pageSize + "")));
		int flipPage = pageCount - 1;
		if (flipPage > pageIndex) {
			listView.setPullUp(true);
			gridView.setPullUp(true);
		} else {
			listView.setPullUp(false);
			gridView.setPullUp(false);
		}
	}

	private CommAdapter<String> getAdapter(CommAdapter<String> adapter,
			int itemLayoutId) {
		adapter = new CommAdapter<String>(ProductListActivity.this, list,
				itemLayoutId) {

			@Override
			public void convert(CommViewHolder holder,
					Map<String, Object> item) {
				ImageView ivIco = (ImageView) holder
						.getView(R.id.item_product_ico);
				TextView tvName = (TextView) holder.getView(R.id.item_product_name);
				TextView tvPrice = (TextView) holder
						.getView(R.id.item_product_price_unit);
				TextView tvNumber = (TextView) holder
						.getView(R.id.item_product_sale_volume);
				// String.valueOf turns a missing map value into the text "null", which is what
				// then reaches the image loader and the text views.
				String url = String.valueOf(item.get("imgurl"));
				// 只对grid时候的图片高度
				if (tag == 2) {
					ComParamsSet.setProductListHeight(
							ProductListActivity.this, ivIco);
				}
				BaseApplication.imageLoader.displayImage(url, ivIco,
						BaseApplication.options);
				tvName.setText(String.valueOf(item.get("name")));
				// Thousands separators are dropped before formatting, e.g. "1,299.00" becomes
				// "1299.00"; setPriceAndUnit's result is parsed as HTML.
				String price=String.valueOf(item.get("price")).replace(",", "");
				String priceAndUnit = BasicTool.setPriceAndUnit(price,
						String.valueOf(item.get("unitValue")));
				tvPrice.setText(Html.fromHtml(priceAndUnit));
				String buys = String.valueOf(item.get("buys"));
				if (buys != null && buys.startsWith("-")) {
					tvNumber.setText(getString(R.string.product_volume) + "0");
				} else {
					tvNumber.setText(getString(R.string.product_volume)
							+ String.valueOf(item.get("buys")));
				}
			}
		};
		return adapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left_back:
			finish();
			break;
		// Only visibility changes here; both views show the same shared rows, so switching sends
		// no request.
		case R.id.iv_title_right_switch:
			if (tag == 1) {
				layout.setVisibility(View.GONE);
				gridLayout.setVisibility(View.VISIBLE);
				tag = 2;
			} else if (tag == 2) {
				layout.setVisibility(View.VISIBLE);
				gridLayout.setVisibility(View.GONE);
				tag = 1;
			}
			break;

		case R.id.iv_title_search:
			// An empty key shows a tip and sends nothing; otherwise class, brand, price range and
			// sorts go back to their defaults, so the request carries the key alone.
			key = edtSearch.getText().toString().trim();
			if (!BasicTool.isNotEmpty(key)) {
				T.show(this, getString(R.string.product_search_tip), 2);
				return;
			}
			classId = "0";
			brandId = "0";
			priceBegin = "0";
			priceEnd = "0";
			buySort = 0;
			priceSort = 0;
			initSortView();
			// A new search starts again from the first page, which replaces the rows shown.
			pageIndex = 0;
			httpPost(1, getString(R.string.loading));
			break;
		// From 0 or 1 the sales sort becomes 2, and from 2 it becomes 1, so the first tap gives
		// descending and later taps alternate; price takes the same cycle below.
		case R.id.rb_product_sale_volumn:
			priceSort = 0;
			if (buySort == 0 || buySort == 1) {
				buySort = 2;
			} else {
				buySort = 1;
			}
			initSortView();
			pageIndex = 0;
			httpPost(1, getString(R.string.refreshing));
			break;
		case R.id.rb_product_price:
			buySort = 0;
			if (priceSort == 0 || priceSort == 1) {
				priceSort = 2;
			} else {
				priceSort = 1;
			}
			initSortView();
			pageIndex = 0;
			httpPost(1, getString(R.string.refreshing));
			break;
		// The filter result returns under request code 100, which must match the check in
		// onActivityResult.
		case R.id.rb_product_filter:
			priceSort = 0;
			buySort = 0;
			initSortView();
			Intent intent = new Intent(this, ShopFilterActivity.class);
			intent.putExtra("classValue", classValue);
			startActivityForResult(intent, 100);

			break;
		default:
			break;
		}

	}

	/** 初始化价格、销量图标 */
	private void initSortView() {
		// setCompoundDrawables draws with the bounds the drawable already has, so each icon is
		// first given its intrinsic size.
		Drawable priceDrawable = getSortDrawble(priceSort);
		priceDrawable.setBounds(0, 0, priceDrawable.getIntrinsicWidth(),
				priceDrawable.getIntrinsicHeight());
		rbPrice.setCompoundDrawables(null, null, priceDrawable, null);
		Drawable buyDrawable = getSortDrawble(buySort);
		buyDrawable.setBounds(0, 0, buyDrawable.getIntrinsicWidth(),
				buyDrawable.getIntrinsicHeight());
		rbSale.setCompoundDrawables(null, null, buyDrawable, null);
	}

	/**
	 * Any code other than 0, 1 or 2 yields null, which initSortView would then dereference, so the
	 * sort fields must stay in that range.
	 */
	private Drawable getSortDrawble(int sort) {
		Drawable drawable = null;
		if (sort == 2) {
			drawable = getResources().getDrawable(R.drawable.ico_sort_desc);
		} else if (sort == 1) {
			drawable = getResources().getDrawable(R.drawable.ico_sort_asc);
		} else if (sort == 0) {
			drawable = getResources().getDrawable(R.drawable.ico_sort_block);
		}
		return drawable;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		priceSort = 0;
		buySort = 0;
		initSortView();
		if (rbDefault.isChecked()) {
			pageIndex = 0;
			httpPost(1, getString(R.string.refreshing));
		}
	}

	/** item点击 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The click position indexes the shared list directly, so it holds only while the
			// adapters are built on that list.
			Map<String, Object> map = list.get(position);
			Intent intent = new Intent(ProductListActivity.this,
					ProductDetailActivity.class);
			intent.putExtra("pid", String.valueOf(map.get("id")));
			startActivity(intent);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing brandId resets it to "0", while missing prices keep their previous values; a
		// returned classId is taken only when no classValue came in, so a screen opened for a
		// class keeps it.
		if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle.getString("brandId") != null) {
				brandId = bundle.getString("brandId");
			} else {
				brandId = "0";
			}
			if (bundle.getString("beginPrice") != null) {
				priceBegin = bundle.getString("beginPrice");
			}
			if (bundle.getString("endPrice") != null) {
				priceEnd = bundle.getString("endPrice");
			}
			if (bundle.getString("classId") != null && classValue == null) {
				classId = bundle.getString("classId");
			}
			pageIndex = 0;
			httpPost(1, getString(R.string.refreshing));
		}
	}

}
