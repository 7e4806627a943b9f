/*
 * Lets the user post a purchase request for one spot-goods product passed in through the launching
 * intent. onCreate wires the title bar and the form, filling the product name, the price-with-unit
 * text and the supplier name from intent extras. onClick routes the back button, the delivery-time
 * picker, the quantity stepper and submit. Submit validates the form and only then calls httpPost,
 * which posts the fields to demand/1234/demandFrom. The AsyncRequst callback shows the server
 * message and closes the screen when the returned state is 0.
 */
package com.dorritia.yibengbeng.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.Time;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.DateTimePickDialogUtil;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:  StandardDemandActivity
 * @Description: (现货商品货源求购)  
 */
public class StandardDemandActivity extends Activity implements View.OnClickListener{
	private ImageView ivMinus,ivAdd;//减，加
	private ImageView ivProductIco; //商品图片
	private TextView tvProductName; //商品名称
	private TextView tvCompany,tvPriceUnit,tvNumber,tvSubmit;//公司名称,计量单位，商品数量,提交
	private TextView edtTime;//交货时间
	private EditText edtPrice,edtDiscription;//价格，描述
	
	/**
	 * Product id from the "pid" intent extra, sent unchanged as pid in the request.
	 */
	private String pid;
	/**
	 * Product JSON parsed from the "product" extra; used here only to fill the header views.
	 */
	private JSONObject product;
	/**
	 * Requested quantity shown in tvNumber; it starts at 1 and the minus button never takes it
	 * below 1.
	 */
	private int productNumber=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_standard_demand);
		initHeadView();
		initView();
	}
	
	/** 初始化头部控件  **/
	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.demand_release);
		
		ivBack.setOnClickListener(this);
		
	}
	
	/** 初始化控件  **/
	private void initView() {
		edtTime = (TextView) findViewById(R.id.edt_standard_demand_time);
		edtPrice = (EditText) findViewById(R.id.edt_standard_demand_price);
		ivProductIco = (ImageView) findViewById(R.id.iv_standard_demand_ico);
		tvProductName = (TextView) findViewById(R.id.tv_standard_demand_name);
		tvPriceUnit = (TextView) findViewById(R.id.tv_standard_demand_price_unit);
		tvCompany = (TextView) findViewById(R.id.tv_standard_demand_company);

		// The product extra must be a JSON string with productName, scPrice and unitValue; any
		// missing key throws and skips the rest of this block.
		try {
			product = new JSONObject(getIntent()
					.getStringExtra("product"));
			tvProductName.setText(product.getString("productName"));
			tvPriceUnit
					.setText(Html.fromHtml(BasicTool.setPriceAndUnit(
							product.getString("scPrice"),
							product.getString("unitValue"))));
			
			// Read after the JSON calls, so a parse failure leaves pid null.
			pid = getIntent().getStringExtra("pid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		tvCompany.setText(getIntent().getStringExtra("supplierName"));
		
		ivMinus = (ImageView) findViewById(R.id.iv_standard_demand_minus);
		tvNumber = (TextView) findViewById(R.id.tv_standard_demand_number);
		ivAdd = (ImageView) findViewById(R.id.iv_standard_demand_add);
		
		edtDiscription = (EditText) findViewById(R.id.edt_standard_demand_discription);
		
		tvSubmit = (TextView) findViewById(R.id.tv_standard_demand_submit);
		
		ivMinus.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		edtTime.setOnClickListener(this);
		// Shows the starting quantity of 1 before any tap.
		tvNumber.setText(productNumber+"");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left_back:
			finish();
			break;
		case R.id.edt_standard_demand_time:
			setTime(edtTime);
			break;
		case R.id.iv_standard_demand_minus:
			// At 1 the tap only shows a tip, so the quantity stays positive; e.g. 2 goes to 1,
			// while 1 stays 1.
			if(productNumber==1){
				T.show(this, getString(R.string.demand_number_minus_tip), 2);
			}else{
				productNumber-=1;
				tvNumber.setText(productNumber+"");
			}
			break;
		case R.id.iv_standard_demand_add:
				productNumber+=1;
				tvNumber.setText(productNumber+"");
			break;
		case R.id.tv_standard_demand_submit:
			String price = edtPrice.getText().toString().trim();
			String fhTime = edtTime.getText().toString().trim();
			String demanddesc = edtDiscription.getText().toString().trim();
			// Checks run in this order and stop at the first failure, each showing its own tip:
			// time present, time accepted by BasicTool.compare_date, price present, description
			// present.
			if(!BasicTool.isNotEmpty(fhTime)){
				T.show(this, getString(R.string.demand_custom_time_tip), 2);
			}else if(!BasicTool.compare_date(fhTime,true)){
				T.show(this, getString(R.string.deman_custom_time_error), 2);
			}else if(!BasicTool.isNotEmpty(price)){
				T.show(this, getString(R.string.demand_custom_price_tip), 2);
			}else if(!BasicTool.isNotEmpty(demanddesc)){
				T.show(this, getString(R.string.demand_discription_tip), 2);
			}else{
				httpPost();
			}
			break;
			
		}
	}
	
	/** 现货商品货源求购 **/
	private void httpPost() {
		// Reads the form again at send time rather than reusing the strings checked in onClick;
		// itemCount comes from the displayed quantity text, so it matches productNumber.
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			relativeUrl = "demand/1234/demandFrom";
			object.put("price",edtPrice.getText().toString().trim());
			object.put("fhTime", edtTime.getText().toString().trim());
			// mid and currency come from the shared application instance, not from this screen.
			object.put("mid", BaseMainApp.getInstance().mid);
			object.put("demanddesc", edtDiscription.getText().toString().trim());
			object.put("itemCount", tvNumber.getText().toString().trim());
			object.put("currency", BaseMainApp.getInstance().currency);
			object.put("pid", pid);
			// All fields travel as one JSON object under the single form field "param".
			params.put("param", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ConnectUtil.postRequest(this, relativeUrl, params,new AsyncRequst(this));
	}
	
	/**
	 * Response handler that expects data.state and data.meg; the message is shown in both cases,
	 * but only state 0 finishes the activity.
	 */
	private class AsyncRequst extends AsyncCallBack {
		public AsyncRequst(Context context) {
			super(context);
		}
		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				JSONObject data = result.getJSONObject("data");
				int state = data.getInt("state");
				String msg = data.getString("meg");
				if(state==0){
					T.show(StandardDemandActivity.this, msg, 2);
					finish();
				}else{
					T.show(StandardDemandActivity.this, msg, 2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public String getLoadingMsg() {
			// Text shown while the request is in flight.
			return getString(R.string.submit_tip);
		}
	}
	
	/** 弹出日期时间选择器  **/
	@SuppressLint("HandlerLeak")
	private void setTime(final TextView view) {
		// The picker reports the chosen value through this handler; the bundle's "date" string
		// replaces the text of the passed view, and that text is what submit validates and sends.
		Handler handler = new Handler(){  
            @Override  
            public void handleMessage(Message msg) { 
                Bundle bundle = msg.getData();  
                String dbesttime = bundle.getString("date");  
                view.setText(dbesttime);  
                super.handleMessage(msg);  
            }  
		};  
		Time t = new Time();
		t.setToNow(); // 取得系统时间。  
		int year = t.year;  
		// Time.month is zero-based, hence month+1 below; e.g. January gives 0 and is shown as 1.
		int month = t.month;  
		int date = t.monthDay;  
		int hour = t.hour; // 0-23  
		int minute = t.minute;  
		// Hour and minute are not zero-padded, so 9:05 becomes "9:5".
		String initDateTime = (year+"年"+(month+1)+"月"+date+"日"+" "+hour+":"+minute);
		   
		// Opens the dialog seeded with the current time; the true flag is passed through as given.
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(StandardDemandActivity.this,initDateTime,true);  
		dateTimePicKDialog.dateTimePicKDialog(handler);  
	}
}
