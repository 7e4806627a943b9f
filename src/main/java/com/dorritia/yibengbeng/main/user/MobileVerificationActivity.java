/*
 * Verifies the user's current phone by SMS code before moving on to UserSafeModifyActivity.
 * Tapping send posts request 1 with the number and a type code mapped from the "type" extra. A
 * reply state of "0" locks the number field, starts a 90-second countdown on the send button and
 * counts the send in flag. Tapping confirm posts request 2 only after a code is typed and at least
 * one send has succeeded; state "0" then opens the next screen with the same type and the returned
 * "r" value, and finishes this one.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.content.Intent;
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
 * 用户中心 手机验证
 */

public class MobileVerificationActivity extends Activity implements View.OnClickListener{

	private ImageView ivBack;

	private TextView tvTitle;

	private LinearLayout linOldLayout;//原用户手机

	private EditText edtOldNumber;//原用户手机号码

	private EditText edtOldCode;//原用户手机验证码

	private TextView tvSendCode;//原用户发送短信

	private TextView tvOldConfirm;//原用户确定

	private LinearLayout linNewLayout;//新用户手机

	private EditText edtNewNumber;//新用户手机号码

	private EditText edtNewCode;//新用户手机验证码

	private TextView tvGetCode;//新用户获取短信

	private TextView tvNewConfirm;//新用户确定

	//短信验证次数
	private int flag = 0;

	private String oldNumber;

	private String oldCode;

	private String newNumber;

	private String newCode;

	//验证码
	private String codeGet;

	//md5验证码
	private String md5Code;

	/**
	 * Created anew on each successful send; onDestroy cancels the last one created.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mobile_verification);
		initHeadView();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (time != null) {
			time.cancel();
		}
	}

	private void initHeadView() {
		ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		tvTitle = (TextView) findViewById(R.id.tv_title_content_text);

		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);

		ivBack.setOnClickListener(this);
		tvTitle.setText(R.string.safe_mobile_verification);

	}


	private void initView() {

		//老用户验证
		linOldLayout = (LinearLayout) findViewById(R.id.linVeriCurrentPhone);//原用户手机
		edtOldNumber = (EditText) findViewById(R.id.edt_verifi_old_phone);//原用户手机号码
		edtOldCode = (EditText) findViewById(R.id.edt_verifi_old_code);//原用户手机验证码
		tvSendCode = (TextView) findViewById(R.id.tv_verifi_old_send_code);//原用户发短信
		tvOldConfirm = (TextView) findViewById(R.id.tvVerifiOldConfirm);//原用户确定
		tvSendCode.setOnClickListener(this);
		tvOldConfirm.setOnClickListener(this);

		// The old number is prefilled only when a user object is loaded; otherwise the field
		// starts empty.
		if (BaseMainApp.getInstance().user != null) {
			//获取原手机号码
			edtOldNumber.setText(BaseMainApp.getInstance().user.getRealmobile());
		}

		//新用户验证
		linNewLayout = (LinearLayout) findViewById(R.id.linVeriNewPhone);//新用户手机
		edtNewNumber = (EditText) findViewById(R.id.edt_verifi_new_phone);//新用户手机号码
		edtNewCode = (EditText) findViewById(R.id.edt_verifi_new_code);//新用户手机验证码
		tvGetCode = (TextView) findViewById(R.id.tv_verifi_get_code);//获取验证码
		tvNewConfirm = (TextView) findViewById(R.id.tv_verifi_new_confirm);//新用户确定
		tvGetCode.setOnClickListener(this);
		tvNewConfirm.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.tv_verifi_old_send_code: {//原用户获取验证码

				oldNumber = edtOldNumber.getText().toString().trim();
				// isNotEmpty is negated, so a blank number shows a tip and sends nothing.
				if (!BasicTool.isNotEmpty(oldNumber)) {
					Toast.makeText(this, R.string.safe_verifi_new_number_tip, 2000).show();
					return;
				}
				httpHost(1);
				break;
			}
			case R.id.tvVerifiOldConfirm: {

				oldCode = edtOldCode.getText().toString().trim();
				if (!BasicTool.isNotEmpty(oldCode)) {
					Toast.makeText(this, R.string.safe_verifi_code, 2000).show();
					return;
				}

				// A typed code is refused until a send has succeeded, which getCodeSucceed records
				// by raising flag.
				if(flag == 0) {
					T.show(this, getString(R.string.login_find_get_code_tip), 2);
					return;
				}

				httpHost(2);
				break;
			}

			case R.id.iv_title_left_back: {
				this.finish();
				break;
			}

		}
	}



	private void httpHost(final int tag) {

		String surl = "";
		RequestParams params = new RequestParams();
		JSONObject param = new JSONObject();
		try {
			if (tag == 1) {

				param.put("mobile", oldNumber);//手机号

				// Maps the launch type to the server's code: "Login" becomes "2", "Phone" becomes
				// "1" and "Pay" becomes "3". Any other value sends no type field.
				String type = getIntent().getStringExtra("type");//验证类型

				if (type.equals("Login")) {
					param.put("type", "2");
				} else if (type.equals("Phone")) {
					param.put("type", "1");
				} else if (type.equals("Pay")) {
					param.put("type", "3");
				}

				params.put("param", param);
				surl = "mobile/1234/sendMsgMobile";

			} else if (tag == 2) {

				param.put("mobile", oldNumber);
				param.put("code", oldCode);
				// The member and business ids from the app singleton are sent along with the
				// number and the code.
				param.put("mid", BaseMainApp.getInstance().mid);
				param.put("bid", BaseMainApp.getInstance().bid);

				params.put("param", param);
				surl = "mobile/1234/validIdentityMobile";

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ConnectUtil.postRequest(this, surl, params, new AsyncCallBack(this) {
			@Override
			protected void resultCallBack(JSONObject response) {
				super.resultCallBack(response);
				try {

					JSONObject data = response.getJSONObject("data");
					String state = data.getString("state");
					String msg = data.getString("msg");

					// Both tags go to getCodeSucceed, which branches on the tag itself; the
					// server's msg is then toasted as well, whatever the state.
					if (tag == 2) {
						getCodeSucceed(data, state, tag);
					} else if (tag == 1) {
						getCodeSucceed(data, state, tag);
					}
					T.showShort(MobileVerificationActivity.this, msg);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Acts only on state "0"; any other state toasts the reply's msg.
	 */
	public void getCodeSucceed(JSONObject object , String state, int falg) throws JSONException {

		if (state.equals("0")) {

			if(falg == 1) {
				// Counts down 90000 ms in 1000 ms steps, that is 90 one-second ticks, bound to the
				// send button.
				time = new TimeCount(this, 90000L, 1000L, tvSendCode);
				// Blocks edits to the number and further taps on send. oldNumber keeps the value
				// that was sent, and confirm reuses it.
				edtOldNumber.setEnabled(false);
				tvSendCode.setClickable(false);
				flag++;
				time.start();

			} else if(falg == 2){
				Intent it = new Intent(MobileVerificationActivity.this, UserSafeModifyActivity.class);
				it.putExtra("type", getIntent().getStringExtra("type"));
				// The "r" value from the verification reply is passed on to the next screen.
				it.putExtra("r", object.getString("r"));
				startActivity(it);
				// Finishing removes this screen from the back stack, so pressing back on the next
				// screen does not return here.
				MobileVerificationActivity.this.finish();
			}

		} else {
			Toast.makeText(MobileVerificationActivity.this, object.getString("msg"), 2000).show();
		}

	}

}
