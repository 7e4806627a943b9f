/*
 * Shows an order's amount, lets the user pick a payment way, and then swaps the selection panel
 * for a success panel with the order code and paid amount. The order's price, code and id come
 * from a JSON string in the "data" extra; the amount shown is that price or, for a "topay" launch,
 * the "totalPrice" extra. Credit-line payment is handed to PayingBalanceActivity under request
 * code 100, and its "success" result in onActivityResult reveals the success panel. httpPost and
 * its AsyncRequst callback send code and payment requests by tag and read the "state" field of the
 * reply's data object.
 */
package com.dorritia.yibengbeng.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.common.TimeCount;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.main.user.MyOrderActivity;
import com.dorritia.yibengbeng.util.Arith;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PayingActivity extends Activity implements View.OnClickListener{
	
	private TextView tvConfirm;
	private TextView tvGetCode;
	private TimeCount time;
	private LinearLayout linCreditLine;
	private EditText edtCode;
	private LinearLayout linSelect;
	private LinearLayout linSuccess;
	private TextView tvOrderCode;
	private TextView tvRealPay;
	private TextView tvContinue;
	private TextView tvShowOrder;
	private TextView tvUploadDocument;
	/**
	 * Order fields default to empty strings and keep that value for any key not read before a
	 * JSONException.
	 */
	private String price = "";
	private String orderCode = "";
	/**
	 * Amount set by Arith.get2Decimal in initView; shown in both panels and passed on as
	 * "orderTotal".
	 */
	private String totalMoney="";
	private String oid="";
	private int flag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paying);
		
		initHeadView();
		initView();
	}

	@Override
	protected void onDestroy() {
		// A running code countdown is stopped with the screen.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
	
	private void initHeadView(){
		ImageView ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_content_text);
		
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		
		ivBack.setOnClickListener(this);
		tvTitle.setText(R.string.paying_order);
	}
	
	private void initView(){
		try {
			// Keys are read in order, so a missing key leaves it and every later field empty; the
			// error is only logged.
			JSONObject object = new JSONObject(getIntent().getStringExtra("data"));
			price = object.getString("price");
			orderCode = object.getString("orderCode");
			oid = object.getString("oid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//选择界面
		linSelect = (LinearLayout) findViewById(R.id.lin_paying_select);
		TextView tvTotal = (TextView) findViewById(R.id.tv_paying_total);
		TextView tvUnionPay = (TextView) findViewById(R.id.tv_paying_unionpay);
		TextView tvAlipay = (TextView) findViewById(R.id.tv_paying_alipay);
		TextView tvCreditLine = (TextView) findViewById(R.id.tv_paying_credit_line);
		
		tvTotal.setText(BaseMainApp.getInstance().currencyPre+price);
		tvUnionPay.setOnClickListener(this);
		tvAlipay.setOnClickListener(this);
		tvCreditLine.setOnClickListener(this);
		
		//成功界面
		linSuccess = (LinearLayout) findViewById(R.id.lin_paying_success);
		tvOrderCode = (TextView) findViewById(R.id.tv_paying_order_code);
		tvRealPay = (TextView) findViewById(R.id.tv_paying_order_real_pay);
		tvContinue = (TextView) findViewById(R.id.tv_paying_contiune_buy);
		tvShowOrder = (TextView) findViewById(R.id.tv_paying_show_order);
		
		//信用额度支付
		linCreditLine = (LinearLayout) findViewById(R.id.lin_paying_credit_line);
		edtCode = (EditText) findViewById(R.id.edt_paying_verifi_new_code);
		tvGetCode = (TextView) findViewById(R.id.tv_paying_verifi_get_code);
		tvConfirm = (TextView) findViewById(R.id.tv_paying_verifi_new_confirm);
		tvGetCode.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
		
		//上传凭证
		tvUploadDocument = (TextView) findViewById(R.id.tv_paying_upload_document);
		
		tvOrderCode.setText(orderCode);
		
		String type = getIntent().getStringExtra("type");
		// Commas are stripped before formatting, so "1,234.5" reaches Arith.get2Decimal as
		// "1234.5"; both branches write the same amount to the success total and the selection
		// total.
		if(type!=null&&type.equals("topay")){
			totalMoney = Arith.get2Decimal(getIntent().getStringExtra("totalPrice").replace(",", ""));
			tvRealPay.setText(BaseMainApp.getInstance().currencyPre+totalMoney);
			tvTotal.setText(BaseMainApp.getInstance().currencyPre+totalMoney);
		}else{
			totalMoney = Arith.get2Decimal(price.replace(",", ""));
			tvRealPay.setText(BaseMainApp.getInstance().currencyPre+totalMoney);
			tvTotal.setText(BaseMainApp.getInstance().currencyPre+totalMoney);
		}
		tvContinue.setOnClickListener(this);
		tvShowOrder.setOnClickListener(this);
		
		tvUploadDocument.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_title_left_back:
			finish();
			break;
		case R.id.tv_paying_unionpay:
			// UnionPay and Alipay only hide the credit-line panel here.
			linCreditLine.setVisibility(View.GONE);
			break;
		case R.id.tv_paying_alipay:
			linCreditLine.setVisibility(View.GONE);
			break;
		case R.id.tv_paying_credit_line:
			// Credit payment needs a bound mobile; with none, only the tip is shown.
			String mobile = BaseMainApp.getInstance().user.getRealmobile();
			if(mobile!=null&&!mobile.equals("")){
				Intent intent = new Intent(this,PayingBalanceActivity.class);
				intent.putExtra("orderCode", orderCode);
				intent.putExtra("orderTotal", totalMoney);
				// Request code 100 is matched in onActivityResult, which switches to the success
				// panel.
				startActivityForResult(intent, 100);
			}else{
				T.show(this, getString(R.string.paying_bind_mobile_tip), 2);
			}
			break;
		case R.id.tv_paying_upload_document:
			Intent intent = new Intent(this,UploadDocumentActivity.class);
			intent.putExtra("oid", oid);
			startActivity(intent);
			break;
		case R.id.tv_paying_contiune_buy:
			Intent goOn = new Intent(this,MainActivity.class);
			startActivity(goOn);
			// finish removes this screen, so going back from the home or order screen does not
			// land on this payment page.
			finish();
			break;
		case R.id.tv_paying_show_order:
			Intent showOrder = new Intent(this,MyOrderActivity.class);
			startActivity(showOrder);
			finish();
			break;
		}
	}
	
	/**
	 * tag 1 asks for an SMS code for the user's bound mobile, and tag 2 pays orderCode with the
	 * typed code; the JSON goes under "param", and the same tag and msg go to AsyncRequst so each
	 * reply is handled by its kind.
	 */
	private void httpPost(int tag,String msg){
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		if(tag==1){
			try {
				relativeUrl = "mobile/1234/sendMsgMobile";
				object.put("mobile", BaseMainApp.getInstance().user.getRealmobile());
				object.put("type", 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(tag==2){
			try {
				relativeUrl = "pay/1234/orderPay";
				object.put("code", edtCode.getText().toString().trim());
				object.put("orderCode", orderCode);
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("mobile", BaseMainApp.getInstance().user.getRealmobile());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		params.put("param", object);
		ConnectUtil.postRequest(this, relativeUrl, params, new AsyncRequst(this,tag,msg));
	}
	public void getCodeSucceed(JSONObject object,String state,int tag)throws JSONException{
		// Starts a TimeCount of 60000 ms in 1000 ms steps bound to tvGetCode and makes the button
		// unclickable; flag counts successful code requests.
		time = new TimeCount(this, 60000, 1000, tvGetCode);
		tvGetCode.setClickable(false);
		time.start();
		flag++;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three must match what PayingBalanceActivity sets on a successful payment: code 100
		// from here, result 200 and "result" equal to "success"; any other outcome leaves the
		// selection panel in place.
		if(requestCode==100&&resultCode==200&&data!=null){
			String result = data.getStringExtra("result");
			if(result!=null&&result.equals("success")){
				linSelect.setVisibility(View.GONE);
				linSuccess.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private class AsyncRequst extends AsyncCallBack {
		private int tag;
		private String msg = "";
		public AsyncRequst(Context context,int tag,String msg) {
			super(context);
			this.tag = tag;
			this.msg = msg;
		}
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				// Each reply must carry a "data" object with an int "state", 0 meaning success; a
				// missing key ends handling with a logged JSONException.
				JSONObject data = result.getJSONObject("data");
				if(tag==1){
					int state = data.getInt("state");
					if(state==0){
						tag = 1;
						T.show(PayingActivity.this, getString(R.string.paying_get_code_success), 2);
						getCodeSucceed(data,"",tag);
					}
				}else if(tag==2){
					int state = data.getInt("state");
					String msg = data.getString("msg");
					if(state==0){
						linSuccess.setVisibility(View.VISIBLE);
						linSelect.setVisibility(View.GONE);
					}else{
						// A failed payment shows the server's own msg text.
						T.show(PayingActivity.this, msg, 2);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Hands AsyncCallBack the msg given to httpPost.
		 */
		public String getLoadingMsg() {
			return msg;
		}
	};

}
