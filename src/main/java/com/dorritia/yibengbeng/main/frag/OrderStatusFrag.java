/*
 * Shows a pullable, paged list of orders for one status filter, loaded by posting a JSON "param"
 * object to the server, and lets the user pay, cancel or confirm receipt of an order. httpPost
 * with tag 1 loads a page, tag 2 confirms receipt, and the two-argument overload cancels an order.
 * Each response comes back through AsyncRequst, which passes the "data" object by tag to a list
 * handler or the confirm handler, or reloads the list after a cancel. Pull-down and pull-up set
 * isFreshing and adjust pageIndex before the request, and the callback clears isFreshing and
 * finishes the pull. Confirm receipt relies on orderPosition and oid being set before its request,
 * because the result handler removes the row at orderPosition.
 */
package com.dorritia.yibengbeng.main.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.adapter.CommAdapter;
import com.dorritia.yibengbeng.adapter.holder.CommViewHolder;
import com.dorritia.yibengbeng.base.BaseApplication;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.common.pullableView.PullToRefreshLayout;
import com.dorritia.yibengbeng.common.pullableView.PullableListView;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.main.PayingActivity;
import com.dorritia.yibengbeng.main.user.OrderDetailActivity;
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
 *	订单fragment 界面
 *
 */
public class OrderStatusFrag extends Fragment implements PullToRefreshLayout.OnRefreshListener {

	/**
	 * Inflates the product sub-rows inside each order row; set in initView from the host activity.
	 */
	private LayoutInflater inflater;

	private View view;
	/**
	 * Order id read by the confirm-receipt request; the dialog sets it just before calling
	 * httpPost(2, ...).
	 */
	private String oid;

	private PullableListView listView;

	private PullToRefreshLayout layout;

	/**
	 * Rows parsed from the "orderList" arrays; null until the first page that has rows, then
	 * appended to or cleared in place. The item click handler indexes it by list position.
	 */
	private List<Map<String, Object>> list;

	/**
	 * Zero-based page number sent to the server; increased on pull-up, and 0 for every other list
	 * request.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * True while a pull-down or pull-up request is pending; httpPost then keeps pageIndex, and the
	 * callback calls refreshFinish and resets it.
	 */
	private boolean isFreshing = false;

	private String orderStatus;
	private CommAdapter<String> adapter;

	/**
	 * Set to true in initView; onResume reloads the list only while it is true.
	 */
	private boolean isRefresh;

	/**
	 * Adapter position of the row whose cancel or confirm button was last tapped; a successful
	 * confirm removes the row at this index.
	 */
	private int orderPosition;

	/**
	 * Set by the constructor, then replaced by getActivity() in initView, so a rebuilt fragment
	 * still has its host.
	 */
	private Activity activity;

	public OrderStatusFrag() {

	}

	/**
	 * The status string is sent as "orderStatus" in every list request, so each instance shows one
	 * status filter. It is kept in the arguments too, so that a fragment the system rebuilds through
	 * the empty constructor shows the same filter; the activity then comes from getActivity().
	 */
	public OrderStatusFrag(String status, Activity activity) {
		this.orderStatus = status;
		this.activity = activity;
		Bundle args = new Bundle();
		args.putString("orderStatus", status);
		setArguments(args);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Not attached here; the returned view is added to the container by the fragment manager.
		view = inflater.inflate(R.layout.frag_order_status, container, false);
		initView();
		return view;

	}

	private void initView() {

		activity = getActivity();
		// Read back from the arguments so the filter survives re-creation through the empty
		// constructor.
		orderStatus = getArguments().getString("orderStatus");
		inflater = LayoutInflater.from(getActivity());

		layout = (PullToRefreshLayout) view.findViewById(R.id.pullOrderStatusLayout);
		listView = (PullableListView) view.findViewById(R.id.pullOrderStatusListView);
		layout.setOnRefreshListener(this, true);
		// The pager destroys the views of pages two away; a new list view needs its adapter again.
		list = null;
		adapter = null;
		pageIndex = 0;

		isRefresh = true;

		// Pull-up starts enabled; showPage turns it off once the last page is shown.
		listView.setPullUp(true);
		listView.setPullDown(true);
		httpPost(1, getString(R.string.loading));

	}

	/**
	 * The tag selects the request and its result handler: 1 fetches a page of orders, 2 confirms
	 * receipt of the order in oid; with any other tag the URL stays empty. msg becomes the
	 * callback's loading text.
	 */
	public void httpPost(int tag, String msg) {

		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();

		if (tag == 1) {
			try {
				// Only a pending pull-up asks for a later page; any other load starts again at 0.
				if (!isFreshing) {
					pageIndex = 0;
				}
				relativeUrl = "order/1234/getOrderList";
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("bid", BaseMainApp.getInstance().bid);
				object.put("currency", BaseMainApp.getInstance().currency);
				object.put("pageIndex", pageIndex);
				object.put("pageSize", pageSize);
				object.put("orderStatus", orderStatus);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (tag == 2) {
			// 确认收货
			try {
				relativeUrl = "order/1234/confirmReceive";
				object.put("oid", oid);
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("account", BaseMainApp.getInstance().account);
				object.put("bid", BaseMainApp.getInstance().bid);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		params.put("param", object);
		ConnectUtil.postRequest(activity, relativeUrl, params, new AsyncRequst(getActivity(), tag, msg));

	}

	/**
	 * rowCount is the total across all pages. With no rows and no list yet, nothing is built and
	 * the list view gets no adapter. Otherwise the list is cleared on an empty result or on page
	 * 0, so a refresh replaces rows while a later page, such as pageIndex 2, is appended, and
	 * showPage then decides whether more pages remain.
	 */
	private void initListData(JSONObject obj) throws JSONException {

		int num = obj.getInt("rowCount");
		JSONArray orderList = obj.getJSONArray("orderList");

		if (num >= 1 || list != null) {

			if ((num < 1 && list != null) || (pageIndex < 1 && list != null)) {
				list.clear();
			}
			initListView(orderList);
			showPage(num);
		}

	}

	/**
	 * Each start loads page 0 again, because isFreshing is false here and httpPost resets
	 * pageIndex.
	 */
	@Override
	public void onStart() {
		super.onStart();
		httpPost(1, getString(R.string.loading));
	}

	@Override
	public void onResume() {
		// super.onResume() and the reload both run only when isRefresh is true, which initView
		// sets.
		if (isRefresh) {
			super.onResume();
			httpPost(1, getString(R.string.loading));
		}
	}


	private void showPage(int num) {

		// The last zero-based page index: rowCount 25 with pageSize 10 gives ceil(2.5) - 1 = 2, so
		// pull-up stays on for pages 0 and 1 and turns off on page 2; rowCount 0 gives -1 and
		// turns it off.
		int pageCount = (int) Math.ceil((double) num / pageSize) - 1;
		if (pageCount > pageIndex) {
			listView.setPullUp(true);
		} else {
			listView.setPullUp(false);
		}

	}


	/**
	 * The first call builds the list and the adapter; later calls append the new rows to the same
	 * list and only notify the adapter.
	 */
	private void initListView(JSONArray array) {

		if (list == null) {
			list = BasicTool.jsonArrToList(array.toString());
		} else {
			list.addAll(BasicTool.jsonArrToList(array.toString()));
		}

		if (adapter == null) {

			adapter = new CommAdapter<String>(getActivity(), list, R.layout.item_order_status) {
				@SuppressLint("InflateParams")
				@Override
				public void convert(final CommViewHolder holder, final Map<String, Object> item) {
					LinearLayout productItem = (LinearLayout) holder.getView(R.id.item_lin_order_product);
					// Clears product sub-rows added earlier to this row view, so a row shown again
					// does not stack products.
					productItem.removeAllViews();
					final LinearLayout lyMenu = (LinearLayout) holder.getView(R.id.item_layout_menu);
					// 订单状态
					final TextView tvStatus = (TextView) holder.getView(R.id.item_order_status);
					// 订单号
					final TextView tvOrderCode = (TextView) holder.getView(R.id.item_order_code);
					// 操作
					final TextView tvOperator = (TextView) holder.getView(R.id.item_order_operator);
					// 取消
					final TextView tvCancel = (TextView) holder.getView(R.id.item_order_cancel);
					// 付款状态
					TextView tvPayState = (TextView) holder.getView(R.id.item_order_pay_state);

					String payState = item.get("payStatus").toString();
					// Only payStatus "1" and "0" set the text; any other value leaves the view's
					// text unchanged.
					if ("1".equals(payState)) {
						tvPayState.setText(getString(R.string.order_examine_fspay));

					} else if ("0".equals(payState)) {
						tvPayState.setText(getString(R.string.order_examine_nopay));
					}
					// 设置操作文字及是否隐藏
					setOnClickAndWord(tvOperator, tvCancel, lyMenu, item.get("orderStatus").toString(), payState);

					// 订单号赋值
					tvOrderCode.setText(getString(R.string.order_order_code_text) + item.get("orderCode"));
					// 订单状态赋值
					tvStatus.setText(item.get("orderStatusTitle").toString());

					tvCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stored so the confirm result can remove this row after the dialog's
							// request returns.
							orderPosition = holder.getPosition();
							T.show(mContext, "取消订单", 2);
							showDialog(getString(R.string.cal_msg), getString(R.string.button_ok), getString(R.string.button_cancel), item);
						}
					});

					tvOperator.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// The tag was set by setOnClickAndWord; only 0 (pay) and 6 (confirm
							// receipt) belong to visible buttons, 7 and 9 only show a toast.
							switch (Integer.valueOf(String.valueOf(v.getTag()))) {
								case 0:
									// 立即付款
									try {
										// The payment screen gets price, order code and order id
										// as one JSON string in the "data" extra.
										Intent intent = new Intent(activity, PayingActivity.class);
										JSONObject object = new JSONObject();
										object.put("price", item.get("sumAmout"));
										object.put("orderCode", item.get("orderCode"));
										object.put("oid", item.get("id"));
										intent.putExtra("data", object.toString());
										startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}

									break;
								case 6:
									// 确认收货
									orderPosition = holder.getPosition();
									T.show(mContext, "确认收货", 2);
									showDialog(getString(R.string.true_msg), getString(R.string.button_ok), getString(R.string.button_cancel), item);
									break;
								case 7:
									T.show(mContext, "申请退货", 2);
									break;
								case 9:
									T.show(mContext, "删除订单", 2);
									break;
								default:
									break;
							}

						}
					});

					try {

						// The detail list is turned into a string and parsed again as a JSON
						// array; each element becomes one inflated product sub-row.
						JSONArray jsonArr = new JSONArray(String.valueOf(item.get("orderDetailList")));

						for (int i = 0; i < jsonArr.length(); i++) {

							View itemView = inflater.inflate(R.layout.item_order_list_product, null);
							ImageView imgIcon = (ImageView) itemView.findViewById(R.id.item_product_ico);
							TextView tvName = (TextView) itemView.findViewById(R.id.item_product_name);
							TextView tvPrice = (TextView) itemView.findViewById(R.id.item_product_price_unit);
							TextView tvNumber = (TextView) itemView.findViewById(R.id.item_product_number);

							productItem.addView(itemView);

							JSONObject object = jsonArr.getJSONObject(i);
							BaseApplication.imageLoader.displayImage(object.get("full_path").toString(), imgIcon, BaseApplication.options);

							tvName.setText(object.get("productName").toString());
							tvNumber.setText("X" + object.get("pack_qty").toString());
							// setPriceAndUnit returns HTML, which Html.fromHtml renders as styled
							// text.
							tvPrice.setText(Html.fromHtml(BasicTool.setPriceAndUnit(object.get("price").toString(), object.get("unitValue").toString())));

							adapter.notifyDataSetChanged();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// Maps orderStatus to the visible buttons and the tag read by the click handlers.
				// Only status 1 with payStatus "0" (cancel and pay) and status 6 (confirm receipt)
				// show buttons; status 1 with any other payStatus gets tag 1. A non-numeric status
				// throws NumberFormatException.
				@SuppressLint("ResourceAsColor")
				private void setOnClickAndWord(TextView tvOperator, TextView tvCancel, LinearLayout lyMenu, String type, String payState) {
					// Hidden first and shown only by the cases that show buttons, so a row view
					// showing an earlier order's menu is reset.
					lyMenu.setVisibility(View.GONE);

					// Statuses 2 to 9 reuse the status number as the tag; 0 marks the pay action
					// for unpaid status 1.
					switch (Integer.valueOf(type)) {
						case 1:
							if ("0".equals(payState)) {
								// 无付款
								tvCancel.setVisibility(View.VISIBLE);
								tvOperator.setVisibility(View.VISIBLE);
								lyMenu.setVisibility(View.VISIBLE);
								tvCancel.setText(getString(R.string.order_cancel_order));
								tvOperator.setText(getString(R.string.order_pay_now));
								tvOperator.setTag(0);

							} else {
								tvCancel.setVisibility(View.GONE);
								tvOperator.setVisibility(View.GONE);
								tvOperator.setTag(1);
							}

							break;
						case 2:
							tvCancel.setVisibility(View.GONE);
							tvOperator.setVisibility(View.GONE);
							tvOperator.setTag(2);
							break;
						case 3:
							tvCancel.setVisibility(View.GONE);
							tvOperator.setVisibility(View.GONE);
							tvOperator.setTag(3);
							break;
						case 4:
							tvCancel.setVisibility(View.GONE);
							tvOperator.setVisibility(View.GONE);
							tvOperator.setTag(4);
							break;
						case 5:
							tvCancel.setVisibility(View.GONE);
							tvOperator.setVisibility(View.GONE);
							tvOperator.setTag(5);
							break;
						case 6:
							// 已发货
							tvCancel.setVisibility(View.GONE);
							tvOperator.setVisibility(View.VISIBLE);
							lyMenu.setVisibility(View.VISIBLE);
							tvOperator.setText(getString(R.string.order_receive_now));
							tvOperator.setTag(6);
							break;
						case 7:
							tvCancel.setVisibility(View.GONE);
							tvOperator.setVisibility(View.GONE);
							tvOperator.setTag(7);
							break;
						case 8:
							tvCancel.setVisibility(View.GONE);
							tvOperator.setVisibility(View.GONE);
							tvOperator.setTag(8);
							break;
						case 9:
							tvCancel.setVisibility(View.GONE);
							tvOperator.setVisibility(View.GONE);
							tvOperator.setTag(9);
							break;

						default:
							tvCancel.setVisibility(View.GONE);
							tvOperator.setVisibility(View.GONE);
							// Unknown numeric statuses get tag 10, which the click handler
							// ignores.
							tvOperator.setTag(10);
							break;
					}

				}

			};

			// Set once; later pages reach the view through notifyDataSetChanged on the same
			// adapter.
			listView.setAdapter(adapter);
			// 跳转到详情页面 参数为 oid
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The operator view's tag is the value chosen by setOnClickAndWord for this
					// row, passed on as "payTag".
					TextView tvPayTag = (TextView) view.findViewById(R.id.item_order_operator);

					Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
					intent.putExtra("oid", list.get(position).get("id").toString());
					intent.putExtra("payTag", tvPayTag.getTag().toString());
					startActivity(intent);

				}
			});

		} else {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down goes back to page 0; isFreshing makes the callback finish the pull and stops
		// httpPost from resetting the page a second time.
		pageIndex = 0;
		isFreshing = true;
		httpPost(1, getString(R.string.loading));
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-up asks for the next page, e.g. 0 to 1; because pageIndex is now at least 1,
		// initListData appends rather than clears.
		pageIndex++;
		isFreshing = true;
		httpPost(1, getString(R.string.loading));
	}

	/**
	 * The positive button picks its action by comparing msg with the cal_msg and true_msg strings,
	 * so callers must pass one of them exactly; any other message only closes the dialog.
	 */
	private void showDialog(final String msg, String isTrue, String isCancel, final Map<String, Object> item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		// 确认
		builder.setPositiveButton(isTrue, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取消订单
				if (item != null && msg.equals(getString(R.string.cal_msg))) {
					httpPost(getString(R.string.loading), item.get("id").toString());

				} else {
					// 确认收货
					if (msg.equals(getString(R.string.true_msg))) {
						// Set before the request because httpPost(2, ...) reads the field, not a
						// parameter.
						oid = item.get("id").toString();
						httpPost(2, getString(R.string.loading));

					}
				}
				dialog.dismiss();
			}
		});

		// 取消
		builder.setNegativeButton(isCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();

	}

	// 取消订单
	private void httpPost(String msg, String oid) {

		RequestParams params = new RequestParams();
		JSONObject obj = new JSONObject();
		String relativeUrl = "order/1234/updataB2cOrder";

		try {
			obj.put("oid", oid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("param", obj);
		ConnectUtil.postRequest(getActivity(), relativeUrl, params, new AsyncRequst(getActivity(), 3, getString(R.string.collection_cancel_lodin)));

	}

	/**
	 * Sends the "data" object of the response to the handler for the request's tag. A response
	 * without "data" is only logged, and a pending pull is finished.
	 */
	private class AsyncRequst extends AsyncCallBack {

		/**
		 * Selects the handler in resultCallBack; msg is returned as the loading text by
		 * getLoadingMsg.
		 */
		private int tag;
		private String msg;

		public AsyncRequst(Context context, int tag, String msg) {
			super(context);
			this.tag = tag;
			this.msg = msg;
		}

		@Override
		protected void resultCallBack(JSONObject obj) {
			super.resultCallBack(obj);

			JSONObject data;

			try {
				// Throws when the response has no "data", which sends control to the catch block.
				data = obj.getJSONObject("data");
				// 确认收货
				if (tag == 2) {
					initListData(1, data);
					// 订单列表
				} else if (tag == 1) {
					initListData(data);
					// 取消订单
				} else if (tag == 3) {

					// After a cancel the first page is fetched again, so the cancelled order
					// disappears according to the server's list.
					httpPost(1, getString(R.string.loading));
				}
				if (isFreshing) {
					isFreshing = false;
					// refreshFinish gets 0 when the data was handled and 1 when parsing threw.
					layout.refreshFinish(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (isFreshing) {
					isFreshing = false;
					layout.refreshFinish(1);
				}
			}

		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}

	}

	/**
	 * 确认收货结果处理：成功时从列表移除该订单
	 */
	private void initListData(int tag, JSONObject object) throws JSONException {

		// Removes the row at orderPosition, set when the confirm button was tapped; the server's
		// "msg" is shown whether or not state is "0".
		if ("0".equals(object.getString("state"))) {
			list.remove(orderPosition);
			adapter.notifyDataSetChanged();

		}

		T.show(getActivity(), object.getString("msg"), 2);

	}

}
