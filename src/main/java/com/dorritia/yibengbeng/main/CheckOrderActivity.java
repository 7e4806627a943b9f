/*
 * Shows the confirmation screen for the cart entries passed as a JSON array in the "data" extra,
 * then submits the order. initView posts an address-list request (tag 2) and builds the product
 * list once, which fills totalPrice, totalFreight and the comma-joined cart ids. The default
 * address from that response, or one chosen in AddrsListActivity, sets addressObj and caId.
 * Submitting posts confirmOrder (tag 1) with those ids, caId and the invoice fields stored in
 * InvoiceSettingActivity.SP_INVOICE. On state 0 it opens PayingActivity with the summed total and
 * finishes.
 */
package com.dorritia.yibengbeng.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseApplication;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.main.user.AddrsListActivity;
import com.dorritia.yibengbeng.util.Arith;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认界面
 */
public class CheckOrderActivity extends Activity implements View.OnClickListener {
	private String caId;
	private LayoutInflater inflater;
	private SharedPreferences preferences;
	private LinearLayout linAddress,linProduct;
	private TextView tvName,tvMobile,tvAddress,tvInvoice,tvInvoiceInfo;
	private TextView tvProductMoney,tvFeight,tvNeedPay,tvTotal,tvSubmit;
	private EditText edtRemark;
	/**
	 * Cart entries from the launching intent. It stays null if the extra is not valid JSON, and
	 * then no product rows are drawn and both totals remain "0.00".
	 */
	private JSONArray dataArray;
	private JSONObject addressObj;
	/**
	 * Running sums kept as strings and combined through Arith. Both start at "0.00" and are added
	 * to once per selected entry.
	 */
	private String totalPrice = "0.00",totalFreight = "0.00";
	/**
	 * Cart ids sent as "ids" in confirmOrder. It is only appended to, so the product list must be
	 * built just once.
	 */
	private StringBuffer ids = new StringBuffer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_check_order);
		initHeadView();
		initView();
	}

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		TextView tvContent = (TextView) findViewById(R.id.tv_title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvContent.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		tvContent.setText(R.string.check_order);
	}

	private void initView() {
		// The invoice preferences are read when the order is submitted. The invoice result only
		// changes the label text.
		preferences = getSharedPreferences(InvoiceSettingActivity.SP_INVOICE, MODE_PRIVATE);
		inflater = getLayoutInflater();
		try {
			dataArray = new JSONArray(getIntent().getStringExtra("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		linAddress = (LinearLayout) findViewById(R.id.lin_check_order_address);
		tvName = (TextView) findViewById(R.id.addrs_item_name);
		tvMobile = (TextView) findViewById(R.id.addrs_item_phone);
		tvAddress = (TextView) findViewById(R.id.addrs_item_addrs);
		
		linProduct = (LinearLayout) findViewById(R.id.lin_check_order_product);
		tvInvoice = (TextView) findViewById(R.id.tv_check_order_invoice);
		tvInvoiceInfo = (TextView) findViewById(R.id.tv_check_order_invoice_info);
		edtRemark = (EditText) findViewById(R.id.edt_check_order_remark);
		
		tvProductMoney = (TextView) findViewById(R.id.tv_check_order_product_money);
		tvFeight = (TextView) findViewById(R.id.tv_check_order_feight);
		tvNeedPay = (TextView) findViewById(R.id.tv_check_order_need_pay);
		tvTotal = (TextView) findViewById(R.id.tv_check_order_total_price);
		tvSubmit = (TextView) findViewById(R.id.tv_check_order_submit);
		
		linAddress.setOnClickListener(this);
		tvInvoice.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		
		// Requests the address list so a default delivery address can be shown before the user
		// picks one.
		httpPost(2,getString(R.string.loading_tip));
		
		initProductList();
	}
	
	private void initProductList()
	{
		try {
			if(null!=dataArray)
			{
				linProduct.removeAllViews();
				for(int i=0;i<dataArray.length();i++)
				{
					JSONObject tempObj = dataArray.getJSONObject(i);
					// Only entries whose isSelect is exactly "1" are drawn, billed and added to
					// ids. Other entries are skipped entirely.
					if(tempObj.getString("isSelect").equals("1"))
					{
						View view = inflater.inflate(R.layout.common_product_item, null);
						
						ImageView ivIco = (ImageView) view.findViewById(R.id.common_product_ico);
						TextView tvName = (TextView) view.findViewById(R.id.common_product_name);
						TextView tvNumber = (TextView) view.findViewById(R.id.common_product_number);
						TextView tvPrice = (TextView) view.findViewById(R.id.common_product_price);
						
						BaseApplication.imageLoader.displayImage(tempObj.getString("full_path"), ivIco, BaseApplication.options);
						
						tvName.setText(tempObj.getString("productName"));
						String itemCount = tempObj.getString("itemCount");
						tvNumber.setText("x"+itemCount);
						tvPrice.setText(""+BaseMainApp.getInstance().currencyPre+""+tempObj.getString("price"));
						
						/**
						 * 单价乘以数量相加得到总的商品金额
						 */
						totalPrice = Arith.add(totalPrice,Arith.mul(tempObj.getString("price").replaceAll(",", ""),tempObj.getString("itemCount")));
						/**
						 * 这个没有乘以商品数量  总的运费不用乘以数量
						 */
						String freight = Arith.mul(tempObj.getString("freight"),BaseMainApp.getInstance().rate);
						// Freight is scaled by the app rate but not by quantity. Two entries with
						// freight 5 and 8 at rate 1 give 13, whatever their item counts are.
						totalFreight = Arith.add(totalFreight, freight);
						
						linProduct.addView(view);
						
						// A separator goes before every id but the first one taken.
						if(ids.length()==0)
						{
							ids.append(tempObj.getString("cartId"));
						}else {
							ids.append(","+tempObj.getString("cartId"));
						}
					}
				}
				//总的商品金额
				tvProductMoney.setText(""+BaseMainApp.getInstance().currencyPre+""+totalPrice);
				//总的运费
				tvFeight.setText(""+BaseMainApp.getInstance().currencyPre+""+totalFreight);
				//待支付
				tvNeedPay.setText(""+BaseMainApp.getInstance().currencyPre+""+Arith.add(totalPrice, totalFreight));
				//总计
				tvTotal.setText(""+BaseMainApp.getInstance().currencyPre+""+Arith.add(totalPrice, totalFreight));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Each clickable view registered in initHeadView or initView is routed by its id.
		switch (v.getId()) {
		case R.id.iv_title_left_back:
			finish();
			break;
		case R.id.lin_check_order_address:
			Intent intentAdd = new Intent(
					CheckOrderActivity.this,AddrsListActivity.class);
			intentAdd.putExtra("type", "checkOrder");
			// Request code 100 is matched in onActivityResult, where the picked address arrives as
			// a JSON string.
			startActivityForResult(intentAdd, 100);
			break;
		case R.id.tv_check_order_invoice:
			Intent intentSet = new Intent(
					CheckOrderActivity.this,InvoiceSettingActivity.class);
			startActivityForResult(intentSet, 200);
			break;
		case R.id.tv_check_order_submit:
			// confirmOrder needs caId, which is set only together with addressObj, so submission
			// stops until an address exists.
			if(null==addressObj)
			{
				T.show(CheckOrderActivity.this, getString(R.string.check_order_address_tip), 2);
				return;
			}
			httpPost(1,getString(R.string.submit_tip));
		default:
			break;
		}
	}

	/**
	 * 网络请求
	 * <br/>@param tag 1 确认订单，2 地址获取
	 */
	private void httpPost(int tag,String msg) {
		String url = "";
		RequestParams params = new RequestParams();
		JSONObject jsonObj = new JSONObject();
		if(tag==1)
		{
			try {
				url = "order/1234/confirmOrder";
				jsonObj.put("mid", BaseMainApp.getInstance().mid);
				jsonObj.put("caId", caId);
				// The account comes from the separate "login" preferences and is empty if none is
				// saved.
				jsonObj.put("account", getSharedPreferences("login", MODE_PRIVATE).getString("account", ""));
				jsonObj.put("ids", ids.toString());
				jsonObj.put("currency", BaseMainApp.getInstance().currency);
				jsonObj.put("bid", BaseMainApp.getInstance().bid);
				// When nothing is stored, the invoice type defaults to 1, and 1 is also the type
				// the label treats as "no invoice".
				jsonObj.put("invoice_type", preferences.getInt("invoiceType", 1));
				jsonObj.put("invoice_title", preferences.getString("invoiceHead", ""));
				jsonObj.put("invoice_content", preferences.getString("invoiceContent", ""));
				jsonObj.put("deposit_bank", preferences.getString("bankName", ""));
				jsonObj.put("deposit_account", preferences.getString("bankAccount", ""));
				jsonObj.put("ratepayer_code",preferences.getString("taxerCode", ""));
				jsonObj.put("buyerRemarks", edtRemark.getText().toString().trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(tag==2)
		{
			try {
				url = "address/1234/getAddressList";
				jsonObj.put("mid", BaseMainApp.getInstance().mid);
				jsonObj.put("bid", BaseMainApp.getInstance().bid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		params.put("param", jsonObj);
		ConnectUtil.postRequest(this, url, params, new AsyncRequst(this,tag,msg));
	}
	
	/**
	 * Carries the request tag so one callback class can handle both responses. It also carries the
	 * loading text that the base class reads through getLoadingMsg.
	 */
	private class AsyncRequst extends AsyncCallBack
	{
		private int tag;
		private String msg;
		public AsyncRequst(Context context,int tag,String msg)
		{
			super(context);
			this.tag = tag;
			this.msg = msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				// Both responses read the "data" object. If it is missing, a JSONException is
				// thrown and only logged, so the screen stays unchanged.
				JSONObject data = result.getJSONObject("data");
				if(tag==1)
				{
					int state = data.getInt("state");
					String msg = data.getString("msg");
					// State 0 means the order was created. The payment screen gets the raw
					// response, the goods-plus-freight total and the type "topay", and this screen
					// closes. The server message is shown in either case.
					if(state==0)
					{
						Intent intentForPaying = new Intent(CheckOrderActivity.this,PayingActivity.class);
						intentForPaying.putExtra("data", data.toString());
						String total = Arith.add(totalPrice, totalFreight);
						intentForPaying.putExtra("totalPrice",total);
						intentForPaying.putExtra("type","topay");
						startActivity(intentForPaying);
						finish();
					}
					T.show(CheckOrderActivity.this, msg, 2);
				}else if(tag==2)
				{
					initPostAddress(data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The address picker reports success with result code 200, not RESULT_OK, so both codes
		// must match.
		if (requestCode == 100 && resultCode == 200) {
			if(null!=data)
			{
				try {
					addressObj = new JSONObject(data.getStringExtra("address"));
					tvName.setText(addressObj.getString("deliveryName"));
					tvMobile.setText(addressObj.getString("deliveryPhone"));
					tvAddress.setText(addressObj.getString("deliveryProv") 
							+ addressObj.getString("deliveryCity")
							+ addressObj.getString("deliveryArea")
							+ addressObj.getString("deliveryAddr"));
					// caId is the address id sent with confirmOrder.
					caId = addressObj.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 200 && resultCode == RESULT_OK) {
			if(null!=data)
			{
				// This only updates the label. The values actually sent are read from InvoiceSettingActivity.SP_INVOICE
				// when the order is submitted.
				int invoiceType = data.getIntExtra("invoiceType", 1);
				String invoiceHead = data.getStringExtra("invoiceHead");
				if (invoiceType == 1) {
					tvInvoiceInfo.setText(R.string.setting_invoice_type_null);
				} else if (invoiceType == 2) {
					tvInvoiceInfo.setText(getString(R.string.setting_invoice_type_real)
							+" "+invoiceHead);
				} else if (invoiceType == 3) {
					tvInvoiceInfo.setText(getString(R.string.setting_invoice_type_electric)
							+" "+invoiceHead);
				}
			}
		}
	}
	
	/**
	 * Scans every address and applies each one whose isDefault is 1, so with several defaults the
	 * last one wins. With none, addressObj and the labels keep their earlier values.
	 */
	public void initPostAddress(JSONObject data) throws JSONException
	{
		JSONArray jsonArray = data.getJSONArray("addressList");
		for(int i = 0;i<jsonArray.length();i++)
		{
			JSONObject obj = jsonArray.getJSONObject(i);
			if(obj.getInt("isDefault")==1)
			{
				addressObj = obj;
				tvName.setText(addressObj.getString("deliveryName"));
				tvMobile.setText(addressObj.getString("deliveryPhone"));
				tvAddress.setText(addressObj.getString("deliveryProv") 
						+ addressObj.getString("deliveryCity")
						+ addressObj.getString("deliveryArea")
						+ addressObj.getString("deliveryAddr"));
				caId = addressObj.getString("id");
			}
		}
	}
}
