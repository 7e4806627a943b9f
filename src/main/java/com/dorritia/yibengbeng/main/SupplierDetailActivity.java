/*
 * Shows one supplier's detail page. initHeadView reads the bid, companyName and product extras and
 * sets the title. initView then binds the views and calls httpPost, which needs bid to be set
 * already, so this call order matters. The response's data.bussinessInfo fills the logo, name,
 * category and email through initShowView, while the product text comes from the intent.
 */
package com.dorritia.yibengbeng.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseApplication;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SupplierDetailActivity extends Activity{
	private ImageView ivBack,ivIco;
	private TextView tvTitle,tvName,tvScale,tvProduct,tvNature,
	tvSetUp,tvEmail,tvHomePage;
	private WebView webView;
	
	private String bid,companyName,product;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_supplier_detail);
		initHeadView();
		initView();
	}

	private void initHeadView() {
		// Intent extras; any missing one is null.
		bid = getIntent().getStringExtra("bid");
		companyName = getIntent().getStringExtra("companyName");
		product = getIntent().getStringExtra("product");
		ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		tvTitle = (TextView) findViewById(R.id.tv_title_content_text);
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title is the company name passed by the caller, so it shows before the request
		// returns.
		tvTitle.setText(companyName);
	}

	private void initView() {
		ivIco = (ImageView) findViewById(R.id.iv_supplier_ico); 	 
		tvName = (TextView) findViewById(R.id.tv_supplier_name);    
		tvScale = (TextView) findViewById(R.id.tv_supplier_scale);  
		tvProduct = (TextView) findViewById(R.id.tv_supplier_product);
		
		tvNature = (TextView) findViewById(R.id.tv_supplier_nature);
		tvSetUp = (TextView) findViewById(R.id.tv_supplier_set_up_time);
		tvEmail = (TextView) findViewById(R.id.tv_supplier_email);
		tvHomePage = (TextView) findViewById(R.id.tv_supplier_home_page);
		webView = (WebView) findViewById(R.id.wv_supplier_detail);
		
		// Starts the detail request as soon as the views are bound; results arrive later in the
		// callback.
		httpPost();
	}
	
	/** 查询供应商详细信息
	  */
	private void httpPost() {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			// The request body is {"bid": bid}, sent as the "param" field.
			relativeUrl = "business/1234/getBussinessInfo";
			object.put("bid", bid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("param", object);
		ConnectUtil.postRequest(this, relativeUrl, params, new AsyncCallBack(this){
			@Override
			protected void resultCallBack(JSONObject result) {
				super.resultCallBack(result);
				try {
					JSONObject data = result.getJSONObject("data");
					// A JSONException here, including one thrown inside initShowView, is only
					// logged, so views left unset keep their layout defaults.
					initShowView(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void initShowView(JSONObject data) throws JSONException {
		// Each getString throws if its key is missing, so the fields after the missing one stay
		// unfilled.
		JSONObject object = data.getJSONObject("bussinessInfo");
		// The logo loads asynchronously through the shared image loader and display options.
		BaseApplication.imageLoader.displayImage(object.getString("businessLogoUrl"), ivIco, BaseApplication.options);
		tvName.setText(object.getString("busiCompName"));
		tvProduct.setText(product);
		tvNature.setText(object.getString("busiCompCategory"));
		tvEmail.setText(object.getString("busiCompEmail"));
	}
}
