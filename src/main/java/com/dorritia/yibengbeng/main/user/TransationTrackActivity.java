/*
 * Shows a pageable list of the member's traded products fetched from the server, and lets the user
 * add an item to the cart or go straight to the cart. httpPost builds every request from a numeric
 * tag, and AsyncRequest handles the reply according to that same tag. Tag 0 replies feed
 * initListData, which clears or appends the shared list and toggles pull-up through showPage, then
 * initViewList binds the adapter. pageIndex, pid and isFreshing are shared between click handlers,
 * pull gestures and the reply handler, so pid must be set before a cart request is sent.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.adapter.CommAdapter;
import com.dorritia.yibengbeng.adapter.holder.CommViewHolder;
import com.dorritia.yibengbeng.base.BaseApplication;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.common.pullableView.PullToRefreshLayout;
import com.dorritia.yibengbeng.common.pullableView.PullableListView;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.main.ShopCartActivity;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易追踪页面
 *
 */
public class TransationTrackActivity extends Activity implements PullToRefreshLayout.OnRefreshListener {
	/**
	 * Rows parsed from the server's orderList. It stays null until the first non-empty reply, and
	 * later pages are appended to the same instance the adapter holds.
	 */
	private List<Map<String, Object>> list;
	private ImageView ivBack;
	private TextView tvTitle;
	private PullToRefreshLayout layout;
	private PullableListView listView;
	private CommAdapter<Map<String, Object>> adapter;
	/**
	 * Zero-based page to request next; pull-down resets it to 0 and pull-up advances it.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * True only while a load started by a pull gesture is in flight, so the refresh animation is
	 * finished only for those loads.
	 */
	private boolean isFreshing = false;
	/**
	 * Product id of the row whose button was tapped last; httpPost reads it for cart requests.
	 */
	private String pid;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_transation_track);
		initHeadView();
		initView();

	}

	private void initHeadView() {
		ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		tvTitle = (TextView) findViewById(R.id.tv_title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle.setText(R.string.user_centre_transation_track);
	}

	private void initView() {
		layout = (PullToRefreshLayout) findViewById(R.id.pullTransTrackLayout);
		listView = (PullableListView) findViewById(R.id.pullTransTrackListView);
		// Pull-up stays off until showPage finds more pages beyond the current one.
		layout.setOnRefreshListener(this,true);
		listView.setPullUp(false);
		listView.setPullDown(true);
		// The first load uses tag 0 without setting isFreshing, since no pull animation is
		// running.
		httpPost(0, getString(R.string.loading), null);
	}

	/**
	 *
	 * @param tag 0查询 2加入购物车 3加入购物车并进入购物车
	 * @param msg 加载提示
	 */
	private void httpPost(int tag, String msg, String number) {
		// Stays empty for any tag other than 0, 2 or 3.
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			if (tag == 0) {
				relativeUrl = "tracking/1234/trackingList";
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("pageIndex", pageIndex);
				object.put("pageSize", pageSize);
				object.put("currency", BaseMainApp.getInstance().currency);
			} else if(tag == 2 || tag == 3 ){
				relativeUrl = "member/1234/updateCartProduct";
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("productId", pid);
				// number is the row's packQty, so one tap adds one pack's quantity.
				object.put("itemCount", number);
			}
			params.put("param", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ConnectUtil.postRequest(this, relativeUrl, params, new AsyncRequest(TransationTrackActivity.this, tag, msg));
	}

	private void initViewList(JSONArray array) {
		if (this.list == null) {
			// The list is created once and then only added to, because the adapter keeps a
			// reference to this same instance.
			this.list = BasicTool.jsonArrToList(array.toString());
		} else {
			this.list.addAll(BasicTool.jsonArrToList(array.toString()));
		}

		// The adapter is built from the first data and is only notified after that.
		if (this.adapter == null) {
			this.adapter = new CommAdapter<Map<String, Object>>(this, this.list, R.layout.item_transation_track) {
				public void convert(CommViewHolder holder, final Map<String, Object> item) {
					TextView tvCode = (TextView) holder.getView(R.id.item_transation_code);
					ImageView imageIcon = (ImageView) holder.getView(R.id.item_transation_ico);
					TextView tvCount = (TextView) holder.getView(R.id.item_transation_count);
					TextView tvStock = (TextView) holder.getView(R.id.item_transation_stock);
					TextView tvPrice = (TextView) holder.getView(R.id.item_transation_price_unit);
					TextView tvToBuy = (TextView) holder.getView(R.id.item_transation_to_buy);
					TextView tvAddShopCart = (TextView) holder.getView(R.id.item_transation_add_shopcart);
					tvCode.setText(getString(R.string.transation_track_code) + item.get("productCode").toString());
					tvCount.setText(getString(R.string.transation_track_number) + "X" + BasicTool.setNumberSymbo(item.get("packQty").toString()));
					tvStock.setText(getString(R.string.transation_track_stock) + BasicTool.setNumberSymbo(item.get("stock").toString()));
					String imagUrl = item.get("full_path").toString();
					BaseApplication.imageLoader.displayImage(imagUrl, imageIcon, BaseApplication.options);
					String priceAndUnit = BasicTool.setPriceAndUnit(String.valueOf(item.get("price")), String.valueOf(item.get("unitValue")));
					tvPrice.setText(Html.fromHtml(priceAndUnit));
					final String count = item.get("packQty").toString();
					tvAddShopCart.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							pid = item.get("productId").toString();
							// count is compared as text, so only the exact string "0" is refused
							// here; any other value goes on to the stock check.
							if("0".equals(count)){
								T.show(TransationTrackActivity.this, getString(R.string.transation_track_to_buy_err), 2);
							}else{
								// Stock must cover one pack. Stock 5 with packQty 10 gives -5 and
								// shows the error, while stock 10 with packQty 10 gives 0 and adds
								// to the cart.
								if(((Double.valueOf(item.get("stock").toString())) - (Double.valueOf(item.get("packQty").toString()))) >=0){
									addShopCart(item.get("packQty").toString());
								}else {
									T.show(TransationTrackActivity.this, getString(R.string.transation_track_to_buy_err), 2);
								}
							}
						}
					});
					tvToBuy.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							pid = item.get("productId").toString();
							// Only a stock of exactly "0" is refused here; no pack-versus-stock
							// check is made before heading to the cart.
							if("0".equals(item.get("stock").toString())){
								T.show(TransationTrackActivity.this, getString(R.string.transation_track_to_buy_err), 2);
							}else{
								toShopCart(item.get("packQty").toString());
							}
						}
					});
				}
			};
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public void initListData(JSONObject data) throws JSONException {
		int total = data.getInt("rowCount");
		JSONArray result = data.getJSONArray("orderList");
		// With no rows and nothing shown yet, the adapter is never created and the list stays
		// null.
		if(total < 1 && this.list == null){
			return;
		}
		// A fresh first page or an empty result replaces the rows instead of appending to them.
		if((total < 1 && list != null) || (pageIndex < 1 && list != null)){
			list.clear();
		}
		showPage(total);
		initViewList(result);
	}
	private void showPage(int total){
		// Index of the last page. 25 rows with pageSize 10 gives ceil(2.5) - 1 = 2, so pull-up
		// stays on while pageIndex is 0 or 1 and turns off at 2. For 0 rows the value is -1.
		int totalPage = (int) Math.ceil((double)total / (double)pageSize) - 1;
		if(totalPage > pageIndex){
			listView.setPullUp(true);
		}else{
			listView.setPullUp(false);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pageIndex = 0;
		isFreshing = true;
		httpPost(0, getString(R.string.loading), null);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Advanced before the request so httpPost sends the next page's index.
		pageIndex++;
		isFreshing = true;
		httpPost(0, getString(R.string.loading), null);
	}

	public void addShopCart(String number) {
		httpPost(2, getString(R.string.submit_tip), number);
	}

	public void toShopCart(String number) {
		httpPost(3, getString(R.string.submit_tip), number);
	}

	/**
	 * Reply handler bound to one request's tag and loading text.
	 */
	private class AsyncRequest extends AsyncCallBack{

		private int tag ;
		private String msg;
		
		public AsyncRequest(Context context, int tag, String msg) {
			super(context);
			this.tag = tag;
			this.msg = msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				// All three tags read their fields from the reply's data object.
				JSONObject data = result.getJSONObject("data");
				if(tag == 2){
					int state = data.getInt("state");
					String msg = data.getString("msg");
					// state 0 means the cart update succeeded; any other state shows the server's
					// msg.
					if(state == 0){
						T.show(TransationTrackActivity.this, getString(R.string.product_detail_add_success), 2);
					}else{
						T.show(TransationTrackActivity.this, msg, 2);
					}
				}else if (tag == 3){
					int state = data.getInt("state");
					String msg = data.getString("msg");
					if(state == 0){
						// Only a successful tag 3 reply opens the cart page.
						Intent  intent = new Intent(TransationTrackActivity.this, ShopCartActivity.class);
						startActivity(intent);
					}else{
						T.show(TransationTrackActivity.this, msg, 2);
					}
				}else if(tag==0){
					initListData(data);
					// Finishes the pull animation with result code 0 after the list is updated.
					if(isFreshing){
						isFreshing = false;
						layout.refreshFinish(0);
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
}
