/*
 * Loads one demand, chosen by the "did" extra, and shows its details plus a list of supplier
 * quotes, letting the user pick one quote and submit it. initView binds the views and sends
 * request tag 1. AsyncRequst routes the reply by tag: for tag 1 it fills the detail views through
 * initData and then the list through initListView, in that order because initListView reads isDel
 * and itemCount set by initData. Tapping a row stores it in checkData and marks it selected; the
 * operator button then sends request tag 2 with that row's id, and a reply state of "0" shows its
 * message and closes the screen.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.adapter.CommAdapter;
import com.dorritia.yibengbeng.adapter.holder.CommViewHolder;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.common.cusview.MyListView;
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

/**
 * 需求清单详情
 * */
public class DemandDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Read from the launching Intent and sent in both requests.
	 */
	private String did;//需求ID

	/**
	 * Set from the response's demandInfo. "1" hides the operator button and makes initListView
	 * keep only the rows whose isSuc is "1".
	 */
	private String isDel;

	private String state;//0=审核中；1=审核成功；2=审核失败

	//顶部状态栏
	private TextView tvStatus;//0=审核中；1=审核成功；2=审核失败

	private TextView tvReleaseTime;//发布时间

	//标准单拟定内容
	private LinearLayout linStandardInfo;//标准单Layout

	private ImageView tvStandardIco;//用户头像

	private TextView tvStandardInstuction;//客户ID

	private TextView tvStandardTime;//需求时间

	private TextView tvStandardSupplier;//供应商内容

	private TextView tvStandardMain;//精确搜索关键字

	private TextView tvStandardSpec;//关键字类型

	private TextView tvStandardNumber;//需求数量

	private TextView tvStandardRemark;//需求备注

	//搜索建议
	private LinearLayout linFail;//搜索建议不通过Layout

	private TextView tvFailCompany;//不通过单位

	private TextView tvFailContent;//不通过备注


	//客户定制
	private LinearLayout linCustomInfo;//客户定制信息Layout

	private TextView tvCustomType;//需求名称

	private TextView tvCustomSpec;//规格型号

	private TextView tvCustomNumber;//单位

	private TextView tvCustomRemark;//需求备注


	//建议供应商
	private LinearLayout linSuppiler;//建议供应商Layout

	private TextView tvCustomSuppiler;//客户指定供应商

	private MyListView listView;

	/**
	 * Rows parsed from demandInfoList. Each map gets an "isSelect" entry of "0" or "1" that drives
	 * its radio button.
	 */
	private List<Map<String, Object>> list;
	private CommAdapter<String> adapter;

	/**
	 * Refers to a map held inside list, so putting isSelect on it changes that row directly; it
	 * stays null until a row is tapped.
	 */
	private Map<String, Object> checkData;//选中数据

	//产品信息
	private LinearLayout linProduct;//产品信息Layout

	private TextView tvProductCode;//填单人

	private ImageView tvProductIco;//用户头像

	private TextView tvProductName;//需求ID

	private TextView tvProductPrice;//需求时间

	private TextView tvProductNumber;//供应商内容


	private TextView tvOperator;//操作

	/**
	 * Kept as the response string so every list row can show it and multiply it by that row's
	 * price.
	 */
	private String itemCount;//数量


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_demand_detail);
		initHeadView();
		initView();
	}

	//初始化headview
	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvHeadTitle.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		tvHeadTitle.setText(R.string.demand_detail);
	}

	private void initView() {

		Intent it = getIntent();
		did = it.getStringExtra("did");//需求ID
		state = it.getStringExtra("state");

		//顶部状态栏
		tvStatus = (TextView) findViewById(R.id.tv_demand_detail_status);//0=审核中；1=审核成功；2=审核失败
		tvReleaseTime = (TextView) findViewById(R.id.tv_demand_detail_release_time);//发布时间

		//标准单拟定内容
		linStandardInfo = (LinearLayout) findViewById(R.id.lin_demand_detail_standard_info);//标准单Layout
		tvStandardIco = (ImageView) findViewById(R.id.iv_demand_detail_standard_ico);//用户头像
		tvStandardInstuction = (TextView) findViewById(R.id.tv_demand_detail_standard_instruction);//客户ID
		tvStandardTime = (TextView) findViewById(R.id.tv_detail_standard_time);//需求时间
		tvStandardSupplier = (TextView) findViewById(R.id.tv_detail_standard_suppiler);//供应商内容
		tvStandardMain = (TextView) findViewById(R.id.tv_detail_standard_main);//精确搜索关键字
		tvStandardSpec = (TextView) findViewById(R.id.tv_detail_standard_spec);//关键字类型
		tvStandardNumber = (TextView) findViewById(R.id.tv_detail_standard_number);//需求数量
		tvStandardRemark = (TextView) findViewById(R.id.tv_detail_standard_remark);//需求备注

		//搜索建议
		linFail = (LinearLayout) findViewById(R.id.lin_demand_detail_fail_tip);//搜索建议不通过Layout
		tvFailCompany = (TextView) findViewById(R.id.tv_demand_detail_examine_fail_company);//不通过单位
		tvFailContent = (TextView) findViewById(R.id.tv_demand_detail_examine_fail_content);//不通过备注

		//客户定制
		linCustomInfo = (LinearLayout) findViewById(R.id.lin_demand_detail_custom_info);//客户定制信息Layout
		tvCustomType = (TextView) findViewById(R.id.tv_detail_custom_type);//需求名称
		tvCustomSpec = (TextView) findViewById(R.id.tv_detail_custom_spec);//规格型号
		tvCustomNumber = (TextView) findViewById(R.id.tv_detail_custom_number);//单位
		tvCustomRemark = (TextView) findViewById(R.id.tv_detail_custom_remark);//需求备注

		//建议供应商
		linSuppiler = (LinearLayout) findViewById(R.id.lin_demand_detail_custom_suppiler);//建议供应商Layout
		tvCustomSuppiler = (TextView) findViewById(R.id.tv_demand_detail_custom_suppiler);//客户指定供应商
		listView = (MyListView)findViewById(R.id.lv_demand_detail_suppiler);

		//产品信息
		linProduct = (LinearLayout) findViewById(R.id.lin_demand_detail_product);//产品信息Layout
		tvProductCode = (TextView) findViewById(R.id.tv_demand_detail_product_code);//填单人
		tvProductIco = (ImageView) findViewById(R.id.item_product_ico);//用户头像
		tvProductName = (TextView)findViewById(R.id.item_product_name);//需求ID
		tvProductPrice = (TextView)findViewById(R.id.item_product_price_unit);//需求时间
		tvProductNumber = (TextView)findViewById(R.id.item_product_number);//供应商内容

		tvOperator = (TextView) findViewById(R.id.tv_demand_detail_operator);//操作
		tvOperator.setOnClickListener(this);

		// Loading starts only after every view is bound, since the reply writes into these fields.
		httpPost(1, getString(R.string.loading));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_left_back:
				finish();
				break;

			case R.id.tv_demand_detail_operator:
				// With no row picked there is no id to send, so only a toast is shown.
				if (checkData == null) {
					T.show(this, getString(R.string.demand_detail_supplier_null), 2);
				} else {
					httpPost(2, getString(R.string.submit_tip));
				}
				break;
		}
	}

	/**
	 * Reads everything from the demandInfo object inside the reply data. A missing key throws
	 * JSONException, which resultCallBack catches, and initListView is then skipped.
	 */
	private void initData(JSONObject dataOld) throws JSONException {

		JSONObject data = dataOld.getJSONObject("demandInfo");

		//顶部状态栏
		isDel = data.getString("isDel");
		if ("1".equals(isDel)) {//1:已领取  0:未领取
			tvStatus.setText(getString(R.string.demand_list_receive));
		} else {
			tvStatus.setText(getString(R.string.demand_list_no_receive));
		}


		tvReleaseTime.setText(data.getString("createTime"));//发布时间

		//标准单拟定内容
		tvCustomType.setText(data.getString("productName"));//需求名称


		// The label is the app's currency prefix, a space and the price passed through
		// Arith.get2Decimal; BasicTool.setNumberSymbo then formats it for the spec field.
		String price = BaseMainApp.getInstance().currencyPre + " " + Arith.get2Decimal(data.getString("price"));

		tvCustomSpec.setText(BasicTool.setNumberSymbo(price));//规格型号
		itemCount = data.getString("itemCount");
		tvCustomNumber.setText(itemCount);//单位
		tvCustomRemark.setText(data.getString("demanddesc"));//需求备注

		// When isDel is "1" the choice is already made, so the submit button is hidden; otherwise
		// the custom info block and the button are shown.
		if ("1".equals(isDel)) {
			listView.setVisibility(View.VISIBLE);
			tvOperator.setVisibility(View.GONE);
		} else {
			linCustomInfo.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			tvOperator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 需求详情/验收请求
	 */
	private void httpPost(int tag, String msg) {
		// tag picks the endpoint and body: 1 fetches the demand along with the app's rate, and 2
		// submits the chosen row's id. msg is the loading text that AsyncRequst hands back.
		String surl = "";
		RequestParams params = new RequestParams();
		JSONObject param = new JSONObject();

		try {
			//需求标准单内容
			if (tag == 1) {

				surl = "demand/1234/demandInfo";
				param.put("rate", BaseMainApp.getInstance().rate);
				param.put("did", did);

				//验收接口
			} else if (tag == 2) {

				surl = "demand/1234/updateKzDemandForm";

				// checkData is set only by tapping a list row; onClick sends this only after one.
				param.put("id", checkData.get("id").toString());
				param.put("did", did);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both requests send their JSON under a single "param" form field.
		params.put("param", param);
		ConnectUtil.postRequest(this, surl, params, new AsyncRequst(this, tag, msg));
	}

	/**
	 * The first call sets list from the parsed array; later calls append to it and reuse the
	 * adapter. Every call resets isSelect to "0" on all rows.
	 */
	private void initListView(JSONArray array) {
		if(list == null) {
			list = BasicTool.jsonArrToList(array.toString());
		} else {
			list.addAll(BasicTool.jsonArrToList(array.toString()));
		}

		for (int i = 0; i < list.size(); i++) {
			list.get(i).put("isSelect", "0");
		}

		// An empty quote list leaves nothing to pick, so the submit button is hidden.
		if (list.size() == 0) {
			tvOperator.setVisibility(View.GONE);
		}

		//如果已经选完,只显示选中的数据
		if (isDel.equals("1") && list.size() != 0) {

			// Walks backward so that removing index i does not shift rows still to be checked. For
			// example, with isSuc values [0,1,0], indexes 2 and 0 are removed and the single kept
			// row is marked selected.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (String.valueOf(list.get(i).get("isSuc")).equals("1")) {
					list.get(i).put("isSelect", "1");
				} else {
					list.remove(i);
				}
			}
		}

		// The adapter holds this same list object, so later changes only need
		// notifyDataSetChanged.
		if(adapter == null) {
			adapter = new CommAdapter<String>(this, list, R.layout.item_demand_supplier) {
				@Override
				public void convert(CommViewHolder helper, Map<String, Object> item) {

				RadioButton isCheck = (RadioButton) helper.getView(R.id.item_demand_single_btn);


				// Rows whose own isDel is not "1" get a radio button that can be neither clicked
				// nor focused.
				if (!item.get("isDel").toString().equals("1")) {

					isCheck.setClickable(false);
					isCheck.setFocusable(false);
				}

				if (String.valueOf(item.get("isSelect")).equals("0")) {
					isCheck.setChecked(false);
				} else {
					isCheck.setChecked(true);
				}


				TextView tvNameSuppiler = (TextView) helper.getView(R.id.item_demand_name);
				TextView tvCount = (TextView) helper.getView(R.id.item_demand_number);
				TextView tvPnumber = (TextView) helper.getView(R.id.item_demand_describe);
				TextView tvPrice = (TextView) helper.getView(R.id.item_demand_parice_count);
				TextView tvtotalPrice = (TextView) helper.getView(R.id.item_demand_total_price);

				String price = String.valueOf(item.get("price"));

				tvNameSuppiler.setText(String.valueOf(item.get("bname")));
				tvPrice.setText(BaseMainApp.getInstance().currencyPre + price);
				// Every row shows the same demand-wide itemCount, not a per-row quantity, and the
				// total below multiplies it by the row's price.
				tvCount.setText("x" + itemCount);
				tvPnumber.setText(String.valueOf(item.get("demanddesc")));
				tvtotalPrice.setText(BaseMainApp.getInstance().currencyPre + Arith.mul(price, itemCount));
					}
				};
				listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// The listener is set again on each call. Clearing every row before marking the tapped one
		// keeps exactly one row at "1".
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						for (int i = 0; i < list.size(); i++ ) {
							list.get(i).put("isSelect", "0");
						}

						//选中数据
						checkData = list.get(position);

					// Because checkData is the row map itself, this flag reaches convert once
					// notifyDataSetChanged redraws the list.
					checkData.put("isSelect", "1");

					adapter.notifyDataSetChanged();

				}
		});
	}

	/**
	 * 异步请求
	 */
	private class AsyncRequst extends AsyncCallBack {
		/**
		 * Records which request this callback belongs to, since both requests share this class.
		 */
		private int tag;
		private String msg;

		public AsyncRequst(Context ctx, int tag, String msg) {
			super(ctx);
			this.tag = tag;
			this.msg = msg;
		}

		@Override
		protected void resultCallBack(JSONObject response) {
			super.resultCallBack(response);
			try {
				JSONObject data = response.getJSONObject("data");
				//需求
				if (tag == 1) {

					// initData has to run before initListView, which reads isDel and itemCount.
					initData(data);

					JSONArray array = data.getJSONArray("demandInfoList");

					initListView(array);

					//验收
				} else if (tag == 2) {

					// Only state "0" closes the screen; any other state leaves it open and shows
					// nothing here.
					if ("0".equals(data.getString("state"))) {
						T.show(DemandDetailActivity.this, data.getString("msg"), 2);
						finish();
					}
				}
			} catch (JSONException e) {
					e.printStackTrace();
				}
		}

		@Override
		public String getLoadingMsg() {
			// Returns the loading text that was passed into httpPost.
			return msg;
		}

	}
}
