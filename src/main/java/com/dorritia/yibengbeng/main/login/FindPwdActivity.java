/*
 * Runs a password reset in two stages on one screen: a verification panel that takes a phone
 * number and a code, then a modify panel that takes the new password twice. Each click checks its
 * input and calls httpPost with a step number from 1 to 3, which picks the endpoint and JSON body.
 * An AsyncRequst carries the same step back to resultCallBack. A successful step 1 stores mobile,
 * mid and bid from the reply, and step 2 sends them. A successful step 2 swaps the panels, and a
 * successful step 3 closes the screen, so the steps must run in order.
 */
package com.dorritia.yibengbeng.main.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.common.TimeCount;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends Activity implements View.OnClickListener{
	
	private EditText edtPhone,edtCode,edtPwd,edtConfirmPwd;
	private TextView tvGetCode,tvNext,tvConfirm;
	private LinearLayout linVerify,linModify;
	
	/**
	 * phone is read when a code is requested and sent again as the username in step 3, while
	 * mobile, mid and bid are filled only from the step 1 reply.
	 */
	private String phone,code,md5Code,password,confirmPwd,mid,bid,mobile,codeGet;
	
	private TimeCount time;
	
	/**
	 * Counts successful code requests; while it is 0, Next is refused. The tag parameter of
	 * httpPost and the tag field of AsyncRequst shadow it.
	 */
	private int tag = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_find_pwd);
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

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		tvTitle.setText(R.string.login_find_pwd);
	}
	
	private void initView() {
		linVerify = (LinearLayout) findViewById(R.id.linFindPwdVerifi);
		edtPhone = (EditText) findViewById(R.id.edt_find_pwd_phone);
		edtCode = (EditText) findViewById(R.id.edt_find_pwd_code);
		tvGetCode = (TextView) findViewById(R.id.tv_find_pwd_get_code);
		tvNext = (TextView) findViewById(R.id.tv_find_pwd_next);
		tvGetCode.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		
		linModify = (LinearLayout) findViewById(R.id.lin_find_pwd_modify);
		edtPwd = (EditText) findViewById(R.id.edt_find_pwd);
		edtConfirmPwd = (EditText) findViewById(R.id.edt_find_confirm_pwd);
		tvConfirm = (TextView) findViewById(R.id.tv_find_pwd_submit);
		tvConfirm.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left_back:
			finish();
			break;
		case R.id.tv_find_pwd_get_code:
			phone = edtPhone.getText().toString().trim();
			if(BasicTool.isNotEmpty(phone)){
				httpPost(1, getString(R.string.submit));
			}else{
				T.show(this, getString(R.string.address_call_null), 2);
			}
			break;
		case R.id.tv_find_pwd_next:
			code = edtCode.getText().toString().trim();
			// Next is blocked until getCodeSucceed has raised tag, because step 2 needs mobile,
			// mid and bid from that reply.
			if(tag == 0)
				T.show(this, getString(R.string.login_find_get_code_tip), 2);
			else if(code.equals("")){
				T.show(this, getString(R.string.paying_code_empty_tip), 2);
			}else{
				httpPost(2, getString(R.string.submit_tip));
			}
			break;
		case R.id.tv_find_pwd_submit:
			password = edtPwd.getText().toString().trim();
			confirmPwd = edtConfirmPwd.getText().toString().trim();
			// Both values are trimmed before the check, so "abc " and " abc" count as equal. An
			// empty password is rejected before the comparison is made.
			if(!BasicTool.isNotEmpty(password)){
				T.show(this, getString(R.string.login_password_warn), 2);
			}else if(!password.equals(confirmPwd)){
				T.show(this, getString(R.string.login_password_confirm_tip), 2);
			}else{
				httpPost(3, getString(R.string.submit_tip));
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds one JSONObject for the chosen step and posts it under the single form key "param".
	 */
	private void httpPost(int tag,String msg) {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		if(tag == 1){
			try {
				relativeUrl = "find/1234/sendFindCode";
				object.put("account", phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(tag == 2){
			try {
				relativeUrl = "mobile/1234/validIdentityMobile";
				// Sends the mobile value returned by the step 1 reply, not the number typed into
				// edtPhone.
				object.put("mobile",mobile);
				object.put("code", code);
				object.put("bid", bid);
				object.put("mid", mid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(tag == 3){
			try {
				relativeUrl = "find/1234/processUpdatePwd";
				object.put("username", phone);
				// confirmPwd equals password here, because onClick only reaches step 3 after that
				// comparison passes.
				object.put("password", confirmPwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		params.put("param", object);
		ConnectUtil.postRequest(this, relativeUrl, params, new AsyncRequst(this,tag,msg));
	}
	
	/**
	 * Keeps its own step and loading text, so each request's reply is handled by the branch for
	 * the request that made it.
	 */
	private class AsyncRequst extends AsyncCallBack{
		private int tag;
		private String msg;

		public AsyncRequst(Context c,int tag,String msg) {
			super(c);
			this.tag = tag;
			this.msg = msg;
		}
		
		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				JSONObject data = result.getJSONObject("data");
				String state = data.getString("state");
				if(tag == 1){
					getCodeSucceed(data, state);
				}else if(tag == 2){
					
					String msg = data.getString("msg");
					// On success the verification panel is hidden and the modify panel is shown.
					// The server's msg is shown after this whether the step passed or failed.
					if(state.equals("0")){ 
						T.show(FindPwdActivity.this, getString(R.string.login_find_code_modify_success), 2);
						linVerify.setVisibility(View.GONE);
						linModify.setVisibility(View.VISIBLE);
					}
					T.show(FindPwdActivity.this, msg, 2);
				}else if(tag == 3){
					if(state.equals("0")){
						T.show(FindPwdActivity.this, getString(R.string.login_find_modify_success), 2);
						// Closes this screen after the password change is accepted.
						finish();
					}else{
						T.show(FindPwdActivity.this, data.getString("msg"), 2);
					}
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
	
	/**
	 * With state "0", it saves the identifiers, locks the phone field and the get-code button, and
	 * starts a countdown on that button of 60000 ms in 1000 ms ticks, which is 60 ticks. It then
	 * raises tag so that Next is allowed.
	 */
	public void getCodeSucceed(JSONObject object,String state) throws JSONException{
		if(state.equals("0")){
			mobile = object.getString("mobile");
			mid = object.getString("mid");
			bid= object.getString("bid");
			time = new TimeCount(this, 60000, 1000, tvGetCode);
			edtPhone.setEnabled(false);
			tvGetCode.setClickable(false);
			time.start();
			tag++;
		}else{
			Toast.makeText(this, object.getString("msg"), 2000).show();
		}
	}
	

}
