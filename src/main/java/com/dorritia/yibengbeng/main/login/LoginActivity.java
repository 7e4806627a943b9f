/*
 * Shows a login form, filled in with the last account saved in the "login" SharedPreferences.
 * Submit checks both fields and then calls httpPost(1). When the reply's state is 0, loginSuccess
 * copies the session values onto the BaseMainApp instance and calls httpPost(2) for member
 * details, using the mid and bid it just stored. It then saves the account, opens MainActivity and
 * closes itself. The step 2 reply is turned into a User by Gson and can arrive after this screen
 * has closed.
 */
package com.dorritia.yibengbeng.main.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.bean.User;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.main.MainActivity;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.T;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private TextView tvCancel;
	
	private EditText edtAccount,edtPassword;
	private TextView tvFindPwd,tvSubmit;
	
	/**
	 * Holds only the "account" key, which is written only after a successful login.
	 */
	private SharedPreferences sp;
	
	private String account,password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		initView();
	}

	private void initView() {
		sp = getSharedPreferences("login", MODE_PRIVATE);
		tvCancel = (TextView) findViewById(R.id.tv_login_cancel);
		edtAccount = (EditText) findViewById(R.id.edt_login_account);
		edtPassword = (EditText) findViewById(R.id.edt_login_password);
		tvFindPwd = (TextView) findViewById(R.id.tv_login_find_pwd);
		tvSubmit = (TextView) findViewById(R.id.tv_login_submit);
		tvCancel.setOnClickListener(this);
		tvFindPwd.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		
		// The cancel view is hidden, and its click is passed on to onBackPressed.
		tvCancel.setVisibility(View.GONE);
		
		account = sp.getString("account", "");
		edtAccount.setText(account);
	}
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; at 0 the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;
	
	@Override
	public void onBackPressed() {
		// Worked example: a press at 10000 shows the hint and records the time. A press at 11500
		// is 1500 ≤ 2000 later, so the app exits. A press at 12500 instead would be 2500 > 2000
		// later and would show the hint again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, getString(R.string.app_exit),
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			BaseMainApp.getInstance().exitApp();
			finish();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_cancel:
			onBackPressed();
			break;
		case R.id.tv_login_find_pwd:
			Intent intent = new Intent(this, FindPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_login_submit:
			account = edtAccount.getText().toString().trim();
			password = edtPassword.getText().toString().trim();
			if(!BasicTool.isNotEmpty(account)){
				T.show(this, getString(R.string.login_account_warn), 2);
			}else if(!BasicTool.isNotEmpty(password)){
				T.show(this, getString(R.string.login_password_warn), 2);
			}else{
				httpPost(1,getString(R.string.login_tip));
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * tag and msg are final because the anonymous callback below reads them.
	 */
	private void httpPost(final int tag,final String msg){
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		if(tag == 1){
			try {
				relativeUrl = "member/1234/memberLogin";
				object.put("account", account);
				object.put("pwd", password);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(tag == 2){
			try {
				relativeUrl = "member/1234/ListMember";
				// Step 2 reads mid and bid from BaseMainApp, so it is valid only after
				// loginSuccess has assigned them.
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("bid", BaseMainApp.getInstance().bid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		params.put("param", object);
		
		ConnectUtil.postRequest(this, relativeUrl, params, new AsyncCallBack(this){
			@Override
			protected void resultCallBack(JSONObject result) {
				super.resultCallBack(result);
				try {
					JSONObject data = result.getJSONObject("data");
					if(tag == 1){
						// Here state is read as an int, and 0 means the account and password were
						// accepted.
						int state = data.getInt("state");
						String mess = data.getString("msg");
						if(state == 0){
							loginSuccess(data);
						}else{
							T.show(LoginActivity.this, mess, 2);
						}
					}else if(tag == 2){
						// The whole data object is mapped to User, so field names in the reply
						// must match User for Gson to fill them.
						BaseMainApp.getInstance().user = new Gson().fromJson(data.toString(), User.class);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public String getLoadingMsg() {
				return msg;
			}
		});
	}
	
	protected void loginSuccess(JSONObject data) throws JSONException {
		BaseMainApp.getInstance().isLogin = true;
		BaseMainApp.getInstance().mid = data.getString("mid");
		BaseMainApp.getInstance().currency = data.getString("currency");
		BaseMainApp.getInstance().bid = data.getString("bid");
		BaseMainApp.getInstance().rate = data.getString("rate");
		BaseMainApp.getInstance().account = data.getString("account");
		BaseMainApp.getInstance().currencyPre = data.getString("currencyPre");
		BaseMainApp.getInstance().yonglian = data.getString("yonglian");
		// Issued with null loading text. The request runs on its own while this method goes on to
		// save the account and move to MainActivity.
		httpPost(2, null);
		
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("account", account);
		// commit writes synchronously, so the account is saved before MainActivity starts.
		edit.commit();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

}
