package com.dorritia.yibengbeng.main.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.util.WebViewInitTool;

/**
 * 商品详情第二页：以WebView显示商品的图文详情（HTML）
 */
public class ProductDetailMoreFrag extends Fragment {
	private WebView webView;
	/** The latest non-null detail HTML, kept until the view exists. */
	private String html;
	/** The HTML currently loaded in webView, so a repeated call does not reload it. */
	private String loadedHtml;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_product_detail_more, container, false);
		webView = (WebView) view.findViewById(R.id.wv_product_detail_more);
		WebViewInitTool.init(getActivity(), webView);
		// Links open inside the same WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// True keeps the link from going to another app; it was loaded in this view just
				// above.
				return true;
			}
		});
		// A new WebView starts empty, so the remembered HTML must load again even if it equals the
		// last one.
		loadedHtml = null;
		showHtml();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropped so that an initView call while there is no view only stores the HTML.
		webView = null;
	}

	/**
	 * Shows the product's detail HTML. It is null before the product has loaded, which keeps what
	 * is shown; it may be called before the view exists.
	 */
	public void initView(String html) {
		if (html != null) {
			this.html = html;
		}
		showHtml();
	}

	private void showHtml() {
		if (webView != null && html != null && !html.equals(loadedHtml)) {
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			loadedHtml = html;
		}
	}
}
