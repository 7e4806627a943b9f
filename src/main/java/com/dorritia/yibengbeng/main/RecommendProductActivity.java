/*
 * Shows recommended products in a grid from a single POST to the member query endpoint, carrying
 * currency, bid and rate from BaseMainApp. Rows come from data.recommend_product.dataList in the
 * response, and there is no paging or refresh. Tapping a cell opens ProductDetailActivity with
 * that row's id as "pid".
 */
package com.dorritia.yibengbeng.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.adapter.CommAdapter;
import com.dorritia.yibengbeng.adapter.holder.CommViewHolder;
import com.dorritia.yibengbeng.base.BaseApplication;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.common.ComParamsSet;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.Arith;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendProductActivity extends Activity {
	private GridView listView;
	private List<Map<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recommend_product);
		initHeadView();
		initView();
	}

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.recommend_product_title);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		listView = (GridView) findViewById(R.id.listviewRecommendProduct);
		httpPost();
	}

	private void httpPost() {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			// relativeUrl is assigned before any put, so a failing put still sends the request
			// with the fields added so far.
			relativeUrl = "member/1234/query";
			object.put("currency", BaseMainApp.getInstance().currency);
			object.put("bid", BaseMainApp.getInstance().bid);
			object.put("rate", BaseMainApp.getInstance().rate);

		} catch (JSONException e) {
			e.printStackTrace();

		}
		params.put("param", object);
		ConnectUtil.postRequest(this, relativeUrl, params, new AsyncCallBack(
				this) {

			@Override
			protected void resultCallBack(JSONObject result) {
				super.resultCallBack(result);
				try {
					// If any of the three nested keys is missing, the JSONException is only
					// printed and the grid never gets an adapter.
					JSONArray data = result.getJSONObject("data")
							.getJSONObject("recommend_product")
							.getJSONArray("dataList");
					initListView(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public String getLoadingMsg() {

				return getString(R.string.submit_tip);
			}
		});
	}

	protected void initListView(JSONArray data) {
		// Replaces list on each call; the click listener reads the list field at tap time, so
		// positions match the adapter built from that same list.
		list = BasicTool.jsonArrToList(data.toString());
		listView.setAdapter(new CommAdapter<String>(RecommendProductActivity.this,
				list, R.layout.item_product_gridview) {

			@Override
			public void convert(CommViewHolder holder, Map<String, Object> item) {
				ImageView ivIco = (ImageView) holder
						.getView(R.id.item_product_ico);
				TextView tvName = (TextView) holder.getView(R.id.item_product_name);
				TextView tvPrice = (TextView) holder
						.getView(R.id.item_product_price_unit);
				TextView tvNumber = (TextView) holder
						.getView(R.id.item_product_sale_volume);
				// These rows use different keys from the product list screen: full_path,
				// productName and scPrice; every cell gets the grid image height, since this
				// screen only has a grid.
				String url = String.valueOf(item.get("full_path"));
				ComParamsSet.setProductListHeight(RecommendProductActivity.this, ivIco);
				BaseApplication.imageLoader.displayImage(url, ivIco,
						BaseApplication.options);
				tvName.setText(String.valueOf(item.get("productName")));
				// Commas are stripped and, unlike the product list, the price goes through
				// Arith.get2Decimal before setPriceAndUnit builds HTML for the text view.
				String price = Arith.get2Decimal(String.valueOf(
						item.get("scPrice")).replace(",", ""));
				String priceAndUnit = BasicTool.setPriceAndUnit(price,
						String.valueOf(item.get("unitValue")));
				tvPrice.setText(Html.fromHtml(priceAndUnit));
				String buys = String.valueOf(item.get("buys"));
				// String.valueOf never yields null, so a missing count prints "null", while a
				// value starting with "-" prints 0.
				if (buys != null && buys.startsWith("-")) {
					tvNumber.setText(getString(R.string.product_volume) + "0");
				} else {
					tvNumber.setText(getString(R.string.product_volume)
							+ String.valueOf(item.get("buys")));
				}

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map<String, Object> map = list.get(position);
				Intent intent = new Intent(RecommendProductActivity.this,
						ProductDetailActivity.class);
				// ProductDetailActivity builds its detail fragment from this "pid" extra.
				intent.putExtra("pid", String.valueOf(map.get("id")));
				startActivity(intent);
			}
		});

	}

}
