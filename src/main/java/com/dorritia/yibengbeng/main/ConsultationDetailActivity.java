/*
 * Loads one news article by the "articId" extra and shows its name, creation time and HTML body.
 * Control runs from onCreate through initHeadView, which reads the id, to initView, which posts
 * getNewsById. The response then goes to initViewData, which fills the labels and the WebView.
 */
package com.dorritia.yibengbeng.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.WebViewInitTool;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯详情界面
 */
public class ConsultationDetailActivity extends Activity {
	private String articId;
	private TextView tvPlatForm,tvTime;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_consultation_detail);
		initHeadView();
		initView();
	}

	private void initHeadView() {
		// The id must be read here, because initView runs afterwards and sends it straight away.
		articId = getIntent().getStringExtra("articId");
		
		ImageView ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_content_text);
		tvTitle.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.consultation_title);
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		tvPlatForm = (TextView) findViewById(R.id.tv_consultation_detail_platform);
		tvTime = (TextView) findViewById(R.id.tv_consultation_detail_date);
		webView = (WebView) findViewById(R.id.wv_consultation_detail);
		
		httpPost();
	}
	
	/**
	 * 网络请求
	 */
	private void httpPost() {
		String url = "";
		RequestParams params = new RequestParams();
		JSONObject jsonObj = new JSONObject();
		try {
			url = "news/1234/getNewsById";
			jsonObj.put("articleId", articId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("param", jsonObj);
		
		// getLoadingMsg is not overridden, so the loading text is whatever AsyncCallBack supplies
		// by default.
		ConnectUtil.postRequest(this, url, params, new AsyncCallBack(this){
			@Override
			protected void resultCallBack(JSONObject result) {
				super.resultCallBack(result);
				try {
					JSONObject data = result.getJSONObject("data");
					initViewData(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * 初始化数据
	 */
	protected void initViewData(JSONObject data) throws JSONException
	{
		JSONObject newsMapObj = data.getJSONObject("newsMap");
		tvPlatForm.setText(newsMapObj.getString("articleName"));
		tvTime.setText(newsMapObj.getString("createTime"));
		
		WebViewInitTool.init(this, webView);
		WebSettings settings = webView.getSettings();
		// SINGLE_COLUMN asks the WebView to fit the article's content into one column of the
		// screen width.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		String content = newsMapObj.getString("articleDesc");
		// The article body is inline HTML, so it is loaded with a null base URL as UTF-8
		// text/html.
		webView.loadDataWithBaseURL(null,content,"text/html","utf-8",null);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});
		webView.setWebChromeClient(new WebChromeClient());
	}
}
