/*
 * Collects a custom order request (a time, a price, an item count and a description) and posts it
 * to the server. Every click goes through onClick: the back arrow finishes, the time field opens a
 * date-time picker through setTime, the minus and plus images change productNumber, and submit
 * runs customDemandUp. customDemandUp checks the fields in a fixed order and shows a tip for the
 * first failure. Once all checks pass, it posts one JSON object under param, and the reply's state
 * decides whether the screen finishes.
 */
package com.dorritia.yibengbeng.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.DateTimePickDialogUtil;
import com.dorritia.yibengbeng.util.SPUtil;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomDemandActivity extends Activity implements View.OnClickListener {

	private ImageView ivMinus,ivAdd;
	private TextView tvSubmit;
	private TextView edtTime;
	private EditText edtPrice,tvDiscription;
	private TextView tvNumber;
	/**
	 * Item count shown in tvNumber and sent as itemCount; starts at 1, and the minus button never
	 * takes it below 1.
	 */
	private int productNumber=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_custom_demand);
		initHeadView();
		initView();
	}

	private void initHeadView() {
		ImageView leftBtn=(ImageView) findViewById(R.id.iv_title_left_back);
		leftBtn.setOnClickListener(this);
	}

	private void initView() {
		edtTime=(TextView) findViewById(R.id.edt_custom_demand_time);
		edtPrice=(EditText) findViewById(R.id.edt_custom_demand_price);
		ivMinus=(ImageView) findViewById(R.id.iv_custom_demand_minus);
		tvNumber=(TextView) findViewById(R.id.tv_custom_demand_number);
		ivAdd=(ImageView) findViewById(R.id.iv_custom_demand_add);
		tvDiscription=(EditText) findViewById(R.id.edt_custom_demand_discription);
		tvSubmit=(TextView) findViewById(R.id.tv_custom_demand_submit);
		
		edtTime.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		ivMinus.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		tvNumber.setText(productNumber+"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left_back:
			finish();
			break;
		case R.id.edt_custom_demand_time:
			setTime(edtTime);
			break;
		case R.id.iv_custom_demand_minus:
			// At 1 the decrement is refused with a tip, so 2 → 1 is allowed but 1 → 0 is not.
			if (productNumber<=1) {
				T.show(CustomDemandActivity.this, getString(R.string.demand_number_minus_tip), 2);
				break;
			}
			// Pre-decrement, so the field changes before its new value is shown.
			tvNumber.setText(--productNumber+"");
			break;
		case R.id.iv_custom_demand_add:
			// No upper limit is applied to the count here.
			tvNumber.setText(++productNumber+"");
			break;
		case R.id.tv_custom_demand_submit:
			customDemandUp();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 满意价格需求上传
	 */
	private void customDemandUp() {
		String price=edtPrice.getText().toString().trim();
		String fhTime=edtTime.getText().toString().trim();
		String demanddesc=tvDiscription.getText().toString().trim();
		// Checks run in this order, and only the first failing one shows its tip; nothing is sent
		// until all of them pass.
		if (!BasicTool.isNotEmpty(fhTime)) {
			T.show(CustomDemandActivity.this, getString(R.string.demand_custom_time_tip),2);
			
		}else if (!BasicTool.compare_date(fhTime, true)) {
			T.show(CustomDemandActivity.this, getString(R.string.deman_custom_time_error),2);
		
		}else if (!BasicTool.isNotEmpty(price)) {
			T.show(CustomDemandActivity.this, getString(R.string.demand_custom_price_tip),2);
		
		}else if (!BasicTool.isNotEmpty(demanddesc)) {
			T.show(CustomDemandActivity.this, getString(R.string.demand_discription_tip),2);
		
		}else {
			RequestParams params;
			try {
				params = new RequestParams();
				JSONObject object=new JSONObject();
				String relativeUrl="demand/1234/demandFrom";
				object.put("price", price);
				// The time and description are read again from the views; the time is trimmed like
				// the checked value, but the description below is sent untrimmed.
				object.put("fhTime", edtTime.getText().toString().trim());
				object.put("mid", BaseMainApp.getInstance().mid);
				// Account name read from shared preferences under account, with null passed as the
				// default.
				object.put("memberName", SPUtil.get(CustomDemandActivity.this, "account", null));
				object.put("demanddesc", tvDiscription.getText().toString());
				object.put("itemCount", productNumber);
				object.put("currency", BaseMainApp.getInstance().currency);
				// The whole payload travels as one JSON value under the key param, as in the news
				// list request.
				params.put("param", object);
				ConnectUtil.postRequest(CustomDemandActivity.this, relativeUrl, params, new AsyncCallBack(this) {

					@Override
					protected void resultCallBack(JSONObject result) {
						try {
							JSONObject data=result.getJSONObject("data");
							// On the success state the message is shown once and the activity
							// finishes; any other state shows the message below.
							if (getString(R.string.demand_custom_succeed).equals(data.getString("state"))) {
								T.show(CustomDemandActivity.this, data.getString("meg"), 2);
								finish();
								return;
							}
							T.show(CustomDemandActivity.this, data.getString("meg"), 2);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public String getLoadingMsg() {
						return getString(R.string.toast_input_submit);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	
	
	/**
	 * Opens the picker seeded with the current local time and writes the chosen text into view.
	 * The Handler is created on the calling UI thread, so handleMessage runs there and may touch
	 * the view. It reads the text from the message's data bundle under the key date.
	 */
	@SuppressLint("HandlerLeak")
	private void setTime(final TextView view) {
	
		Handler handler = new Handler() {
	
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				String dbesttime = b.getString("date");
				view.setText(dbesttime);
				super.handleMessage(msg);
			}
		};
		Time t = new Time();
		t.setToNow();
		// Time.month is zero-based, hence the +1; hour and minute are not zero-padded, so 9:05
		// appears as 9:5.
		String initDateTime = t.year + "年" + (t.month + 1) + "月" + t.monthDay
				+ "日" + " " + t.hour + ":" + t.minute;
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
				CustomDemandActivity.this, initDateTime, true);
		dateTimePicKDialog.dateTimePicKDialog(handler);
	}
}
