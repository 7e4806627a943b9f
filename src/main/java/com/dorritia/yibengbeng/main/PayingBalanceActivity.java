/*
 * Pays an order from the member's credit line after SMS verification and reports success back to
 * the screen that started it. On creation it loads the member's credit data, which fills the
 * balance, masked mobile and order total and stores the mobile the code is sent to. The user then
 * requests a code, which starts a countdown and raises flag, and confirms. The payment call goes
 * out only when a code is typed and flag shows at least one successful request. httpPost builds
 * each call by tag 1 to 3, and AsyncRequst routes each reply by the same tag.
 */
package com.dorritia.yibengbeng.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.common.TimeCount;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.Arith;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PayingBalanceActivity extends Activity implements View.OnClickListener{
	
	private TextView tvGetCode;
	private TextView tvPay;
	private EditText edtCode;
	private TextView tvBalance;
	private TextView tvMoney;
	private TextView tvMobile;
	private TimeCount time;
	private String code;
	private String creditNumber;
	/**
	 * Set only from the member data reply, and used by tag 2 as the number the code goes to.
	 */
	private String mobile;
	/**
	 * Number of successful code requests; while it is 0, confirming only shows a tip.
	 */
	private int flag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paying_balance);
		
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
		tvTitle.setText(R.string.paying_order);
		
		ivBack.setOnClickListener(this);
	}
	
	private void initView(){
		tvBalance = (TextView) findViewById(R.id.tv_paying_balance_current);
		tvMoney = (TextView) findViewById(R.id.tv_paying_balance_order_total);
		tvMobile = (TextView) findViewById(R.id.tv_paying_balance_mobile);
		edtCode = (EditText) findViewById(R.id.edt_paying_verifi_new_code);
		tvGetCode = (TextView) findViewById(R.id.tv_paying_verifi_get_code);
		tvPay = (TextView) findViewById(R.id.tv_paying_verifi_new_confirm);
		tvGetCode.setOnClickListener(this);
		tvPay.setOnClickListener(this);
		
		// Member credit data is fetched as soon as the views exist; its reply goes through
		// initViewData.
		httpPost(1, getString(R.string.loading_tip));
	}
	
	private void httpPost(int tag,String msg){
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		if(tag==1){
			try {
				relativeUrl = "member/1234/ListMember";
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("bid", BaseMainApp.getInstance().bid);
				params.put("param", object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(tag==2){
			try {
				relativeUrl = "mobile/1234/sendMsgMobile";
				object.put("mobile", mobile);
				object.put("type", "3");
				params.put("param", object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(tag==3){
			try {
				relativeUrl = "pay/1234/orderPay";
				object.put("code", edtCode.getText().toString().trim());
				// The order code is read from the caller's "orderCode" extra each time rather than
				// from a field.
				object.put("orderCode", getIntent().getStringExtra("orderCode"));
				object.put("mid", BaseMainApp.getInstance().mid);
				params.put("param", object);
				object.put("mobile", BaseMainApp.getInstance().user.getRealmobile());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ConnectUtil.postRequest(this, relativeUrl, params, new AsyncRequst(this,tag,msg));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_title_left_back:
			finish();
			break;
		case R.id.tv_paying_verifi_get_code:
			httpPost(2, getString(R.string.get_code_tip));
			// The field is cleared on each request, so a code from an earlier request is not
			// submitted with the new one.
			edtCode.setText("");
			break;
		case R.id.tv_paying_verifi_new_confirm:
			// Empty input is refused first, and then payment waits for at least one successful
			// code request.
			if(!edtCode.getText().toString().trim().equals("")){
				if(flag==0){
					T.show(this, getString(R.string.paying_code_get_tip), 2);
				}else{
					httpPost(3, getString(R.string.submit_tip));
				}
			}else{
				T.show(this, getString(R.string.paying_code_empty_tip), 2);
			}
			break;
		}
	}
	public void getCodeSucceed(JSONObject object){
		// A 90000 ms countdown in 1000 ms steps bound to tvGetCode, with the button made
		// unclickable.
		time = new TimeCount(this, 90000, 1000, tvGetCode);
		tvGetCode.setClickable(false);
		time.start();
		flag++;
	}
	public void initViewData(JSONObject object)throws JSONException{
		// Remaining credit is creditMax minus credit, each formatted first: a limit of 5000 with
		// 1200.50 used leaves 3799.5 of credit to show.
		tvBalance.setText(BaseMainApp.getInstance().currencyPre+Arith.sub(Arith
					.get2Decimal(object.getString("creditMax")), Arith.get2Decimal(object
							.getString("credit"))));
		mobile = object.getString("realmobile");
		// Numbers of 8 characters or fewer leave tvMobile as the layout has it; longer ones keep
		// the first three characters and everything from index 7, so 12345678901 shows as
		// 123****8901.
		if(mobile!=null&&!mobile.equals("")&&mobile.length()>8){
			// mask the middle digits of the mobile number
			String maskedMobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
			tvMobile.setText(maskedMobile);
		}
		String totalMoney = getIntent().getStringExtra("orderTotal");
		// A missing or empty total falls back to 0.00.
		if(totalMoney!=null&&!totalMoney.equals("")){
			tvMoney.setText(BaseMainApp.getInstance().currencyPre+totalMoney);
		}else{
			tvMoney.setText(BaseMainApp.getInstance().currencyPre+"0.00");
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
				JSONObject data = result.getJSONObject("data");
				if(tag==1){
					initViewData(data);
				}else if(tag==2){
					int state = data.getInt("state");
					if(state==0){
						T.show(PayingBalanceActivity.this, getString(R.string.paying_get_code_success), 2);
						getCodeSucceed(data);
					}
				}else if(tag==3){
					int state = data.getInt("state");
					String msg = data.getString("msg");
					if(state==0){
						// Result 200 with "result" set to "success" is what PayingActivity checks
						// before it switches to its success panel.
						Intent intent = new Intent();
						intent.putExtra("result", "success");
						setResult(200,intent);
						finish();
					}else{
						T.show(PayingBalanceActivity.this, msg, 2);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		public String getLoadingMsg() {
			return msg;
		}
	};

}
