/*
 * Handles three account-security screens chosen by the "type" extra: Login changes the login
 * password, Phone rebinds the mobile number through an SMS code, and Pay shows the pay-password
 * panel. httpHost turns a numeric tag into a request (1 sends a code, 2 confirms the new phone, 3
 * updates the login password). Its callback passes the reply's state to getCodeSucceed, which
 * updates the views for that tag. A code send must succeed before the phone confirm is sent, which
 * flag tracks, and the countdown started then is cancelled in onDestroy.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.common.TimeCount;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户安全页面修改密码及手机号页面、短信验证重新绑手机
 *
 */
public class UserSafeModifyActivity extends Activity implements View.OnClickListener {

	/**
	 * type picks the screen and must be present in the launching intent, as it is compared without
	 * a null check.
	 */
	private String type, r;
	private ImageView ivBack;
	private LinearLayout linVerifyPhone;
	private TextView tvGetCode, tvTitle, tvPhoneSubmit;
	private EditText edtNewPhone, edtNewCode;
	private LinearLayout linLoginPwd;
	private EditText edtLoginPwd, edtLoginConfirm;
	private TextView tvLoginSubmit;
	private LinearLayout linPayPwd;
	private EditText edtPayPwd, edtPayConfirm;
	private TextView tvPaySubmit, tvSuccess;
	/**
	 * Count of successful code sends; while it is 0, the phone confirm is refused.
	 */
	private int flag = 0;
	/**
	 * Countdown shown on the get-code button after a code is sent; null until the first success.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_safe_modify);
		initViewHead();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (time != null) {
			// Stops the countdown so it no longer drives tvGetCode once the page is gone.
			time.cancel();
		}
	}

	private void initViewHead() {
		ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		tvTitle = (TextView) findViewById(R.id.tv_title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		type = getIntent().getStringExtra("type");
	}

	private void initView() {
		linVerifyPhone = (LinearLayout) findViewById(R.id.linVeriNewPhone);
		edtNewPhone = (EditText) findViewById(R.id.edt_verifi_new_phone);
		edtNewCode = (EditText) findViewById(R.id.edt_verifi_new_code);
		tvGetCode = (TextView) findViewById(R.id.tv_verifi_get_code);
		tvPhoneSubmit = (TextView) findViewById(R.id.tv_verifi_new_confirm);
		tvGetCode.setOnClickListener(this);
		tvPhoneSubmit.setOnClickListener(this);
		// 登录密码修改界面
		linLoginPwd = (LinearLayout) findViewById(R.id.lin_modify_login_pass);
		edtLoginPwd = (EditText) findViewById(R.id.edt_modify_login_pwd);
		edtLoginConfirm = (EditText) findViewById(R.id.edt_modify_login_confirm_pwd);
		tvLoginSubmit = (TextView) findViewById(R.id.tv_modify_login_pwd_submit);
		tvLoginSubmit.setOnClickListener(this);
		// 支付密码修改界面
		linPayPwd = (LinearLayout) findViewById(R.id.lin_modify_pay_pass);
		edtPayPwd = (EditText) findViewById(R.id.edt_modify_pay_pwd);
		edtPayConfirm = (EditText) findViewById(R.id.edt_modify_pay_confirm_pwd);
		tvPaySubmit = (TextView) findViewById(R.id.tv_modify_pay_pwd_submit);
		tvSuccess = (TextView) findViewById(R.id.tv_modify_success);
		// r comes from the launching intent and is sent, unchanged, only with the phone confirm.
		r = getIntent().getStringExtra("r");
		if (type.equals("Login")) {
			tvTitle.setText(R.string.safe_modify_login_pwd);
			linLoginPwd.setVisibility(View.VISIBLE);
			// Only the Login branch hides the phone panel explicitly; the other panels keep the
			// visibility set in the layout.
			linVerifyPhone.setVisibility(View.GONE);
		} else if (type.equals("Phone")) {
			tvTitle.setText(R.string.safe_binding_phone);
			linVerifyPhone.setVisibility(View.VISIBLE);
		} else if (type.equals("Pay")) {
			tvTitle.setText(R.string.safe_modify_pay_pwd);
			linPayPwd.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left_back:
			finish();
			break;
		case R.id.tv_verifi_get_code:// 重新绑定手机
			String phone = edtNewPhone.getText().toString().trim();
			// Only emptiness is checked before sending; the number's format is left to the server.
			if (BasicTool.isNotEmpty(phone)) {
				httpHost(1);// 发送验证码
			} else {
				Toast.makeText(this, R.string.safe_verifi_new_number_tip, 2000).show();
			}
			break;
		case R.id.tv_verifi_new_confirm:// 完成绑定手机
			String code = edtNewCode.getText().toString().trim();
			if (BasicTool.isNotEmpty(code)) {
				// A code typed before any successful send is refused with a prompt to get a code
				// first.
				if(flag == 0){
					T.show(this, getString(R.string.login_find_get_code_tip), 2);
				}else{
					httpHost(2);
				}
			} else {
				Toast.makeText(this, R.string.paying_code_empty_tip, 2000).show();
			}
			break;
		case R.id.tv_modify_login_pwd_submit: {
			String pwd = edtLoginPwd.getText().toString().trim();
			if (!BasicTool.isNotEmpty(pwd)) {
				Toast.makeText(this, R.string.login_password_warn, 2000).show();
			} else if (!pwd.equals(edtLoginConfirm.getText().toString().trim())) {
				Toast.makeText(this, R.string.login_password_confirm_tip, 2000).show();
			} else {
				httpHost(3);
			}
		}
			break;
		default:
			break;
		}
	}

	private void httpHost(int tag) {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			// The SMS type code follows the page: 2 for Login, 1 for Phone, 3 for Pay. Only Phone
			// sends a mobile number.
			if (tag == 1) {
				if (type.equals("Login")) {
					object.put("type", "2");
				} else if (type.equals("Phone")) {
					object.put("mobile", edtNewPhone.getText().toString()
							.trim());
					object.put("type", "1");
				} else if (type.equals("Pay")) {
					object.put("type", "3");
				}
				params.put("param", object);
				relativeUrl = "mobile/1234/sendMsgMobile";
			} else if (tag == 2) {
				// The number is read from edtNewPhone, which is disabled after a successful send,
				// so it matches the number the code went to.
				object.put("mobile", edtNewPhone.getText().toString().trim());
				object.put("code", edtNewCode.getText().toString().trim());
				object.put("r", r);
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("bid", BaseMainApp.getInstance().bid);
				params.put("param", object);
				relativeUrl = "mobile/1234/processUpdateMobile";
			} else if (tag == 3) {
				// The password change is keyed by the cached account name, not by mid.
				object.put("username", BaseMainApp.getInstance().account);
				object.put("password", edtLoginPwd.getText().toString().trim());
				params.put("param", object);
				relativeUrl = "find/1234/processUpdatePwd";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ConnectUtil.postRequest(this, relativeUrl, params,
				new AsyncCallBack(this) {
					@Override
					protected void resultCallBack(JSONObject result) {
						super.resultCallBack(result);
						try {
							JSONObject data = result.getJSONObject("data");
							// state and msg are read for every tag before dispatch, so a reply
							// missing either one skips getCodeSucceed.
							String state = data.getString("state");
							String msg = data.getString("msg");
							if (tag == 2) {
								getCodeSucceed(data, state, tag);
							} else if (tag == 1) {
								getCodeSucceed(data, state, tag);
							} else if (tag == 3) {
								getCodeSucceed(data, state, tag);
							}
							// The server's msg is shown after every reply that carries state and
							// msg.
							T.showShort(UserSafeModifyActivity.this, msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	public void getCodeSucceed(JSONObject object, String state, int tag)
			throws JSONException {
		// "0" is success; any other state shows the server's msg.
		if (state.equals("0")) {
			if (tag == 1) { // 发送验证码返回
				// 90000 ms in total, ticking every 1000 ms, gives a 90-second countdown on the
				// get-code button.
				time = new TimeCount(this, 90000, 1000, tvGetCode);
				edtNewPhone.setEnabled(false);
				time.start();
				// Unlocks the phone confirm.
				flag++;
			} else if (tag == 2) {
				// Updates the cached user so pages that read it, such as the account-info page on
				// resume, show the new number.
				BaseMainApp.getInstance().user.setRealmobile(edtNewPhone
						.getText().toString().trim());
				linLoginPwd.setVisibility(View.GONE);
				linPayPwd.setVisibility(View.GONE);
				linVerifyPhone.setVisibility(View.GONE);
				tvSuccess.setVisibility(View.VISIBLE);
				T.show(this, getString(R.string.modify_success), 2);
				// The page closes right after the success prompt.
				finish();
			} else if (tag == 3) {
				linLoginPwd.setVisibility(View.GONE);
				linPayPwd.setVisibility(View.GONE);
				linVerifyPhone.setVisibility(View.GONE);
				tvSuccess.setVisibility(View.VISIBLE);
				// Fills the success template with the name of the changed item.
				tvSuccess.setText(String.format(getString(R.string.safe_modify_success), "登录密码"));
			}
		} else {
			Toast.makeText(this, object.getString("msg"), 2000).show();
		}
	}

}
