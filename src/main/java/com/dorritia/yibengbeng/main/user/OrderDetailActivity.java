/*
 * Shows one order's details and lets the user cancel it, pay for it or confirm receipt, depending
 * on its state. onCreate reads the payTag and oid extras and posts an orderDetail request. The
 * reply fills objOrder, objCnees, arrayOrderlines and documentUrl in initData. setOrderDetails()
 * then adds one row per order line, sums their prices and hands the sum to setOrderDetails(int,
 * String), which fills the text fields and decides which buttons show. Cancel and confirm-receipt
 * go through a dialog, then httpPost, then initListData. On success initListData clears the rows
 * and fetches the details again.
 */
package com.dorritia.yibengbeng.main.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseApplication;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.main.PayingActivity;
import com.dorritia.yibengbeng.util.Arith;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 * 
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Order id from the launching intent; every request in httpPost sends it as "oid".
	 */
	private String oid;
	/**
	 * Order state code parsed from the "payTag" extra; onClickOperate and setOrderDetails(int,
	 * String) use it to choose which buttons show, and initListData sets it to 4 after a
	 * successful cancel or receipt.
	 */
	private int payTag;
	/**
	 * Consignee object ("orderCnees") from the detail reply, read for the contact fields.
	 */
	private JSONObject objCnees;
	private JSONObject objOrder;
	/**
	 * Order lines from the detail reply; each becomes one inflated row in linProduct.
	 */
	private JSONArray arrayOrderlines;
	private TextView tvNumber, tvStatus, tvCode, tvTime, tvContact,
			tvContactAddr, tvContactMobile, tvContactEmail, tvProductPrice,
			tvProductFreight, tvTotalPrice, tvCancel, tvConfirm, tvPayPrice;
	private LinearLayout linProduct;

	/**
	 * Container for the document image, shown only when the reply carries a document URL.
	 */
	private LinearLayout  layDocument;
	private ImageView imageDocument;
	/**
	 * Taken from "ecicateDetail" in the detail reply; setOrderDetails(int, String) uses it to
	 * choose between showing the document and showing the pay buttons.
	 */
	private String documentUrl;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_detail);
		this.initHeadView();
		this.initView();
	}

	/***
	 * 初始化头部显示
	 */
	private void initHeadView() {
		ImageView ivLeftBack = (ImageView) this
				.findViewById(R.id.iv_title_left_back);
		TextView tvTitleTxt = (TextView) this
				.findViewById(R.id.tv_title_content_text);
		ivLeftBack.setVisibility(View.VISIBLE);
		tvTitleTxt.setVisibility(View.VISIBLE);
		ivLeftBack.setOnClickListener(this);
		tvTitleTxt.setText(R.string.order_detail);
		Intent intent = getIntent();
		// The extra arrives as a string and is parsed to an int here, before onClickOperate reads
		// it in initView.
		payTag = Integer.valueOf(intent.getStringExtra("payTag"));
		oid = intent.getStringExtra("oid");
		// Starts the detail fetch; the reply is handled later by initData through the
		// AsyncCallBack.
		this.httpPost(1, this.getString(R.string.loading));
	}


	/***
	 * 初始化控件
	 */
	private void initView() {
		tvStatus = (TextView) this.findViewById(R.id.tv_order_detail_status);
		tvCode = (TextView) this.findViewById(R.id.tv_order_detail_code);
		tvTime = (TextView) this.findViewById(R.id.tv_order_detail_time);
		tvContact = (TextView) this
				.findViewById(R.id.tv_order_detail_contact_name);
		tvContactAddr = (TextView) this
				.findViewById(R.id.tv_order_detail_contact_address);
		tvContactMobile = (TextView) this
				.findViewById(R.id.tv_order_detail_contact_mobile);
		tvContactEmail = (TextView) this
				.findViewById(R.id.tv_order_detail_contact_email);
		imageDocument= (ImageView) this
				.findViewById(R.id.im_order_detail_product_total);
		layDocument= (LinearLayout) this
				.findViewById(R.id.layou_document_show);
		tvNumber = (TextView) this.findViewById(R.id.tv_order_detail_number);
		tvPayPrice = (TextView) this.findViewById(R.id.tv_order_detail_pay_price);
		tvProductPrice = (TextView) this
				.findViewById(R.id.tv_order_detail_product_price);
		tvTotalPrice = (TextView) this
				.findViewById(R.id.tv_order_detail_product_total);
		tvProductFreight = (TextView) this
				.findViewById(R.id.tv_order_detail_freight);

		linProduct = (LinearLayout) this.findViewById(R.id.lin_order_detail_product);
		// Starts the product list empty; setOrderDetails() only appends rows.
		linProduct.removeAllViews();
		
		tvCancel = (TextView) this.findViewById(R.id.tv_order_detail_cancel);
		tvConfirm = (TextView) this.findViewById(R.id.tv_order_detail_confirm);
		
		tvCancel.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
		// Sets the buttons from payTag before any data arrives; setOrderDetails(int, String) may
		// change them again once the reply is in.
		this.onClickOperate();
	}

	/**
	 * 设置订单详情信息显示
	 * 
	 * @param type
	 *            : 未使用
	 * @param price
	 *            ：商品金额
	 */
	private void setOrderDetails(int type, String price) {
		// Freight is shown as Arith.sub of orderPay and the summed line prices, so it is the part
		// of the payment not accounted for by the goods.
		try {
			tvNumber.setText("共" + arrayOrderlines.length() + "件商品,总商品金额");
			String strTotal = BaseMainApp.getInstance().currencyPre + " "+Arith.get2Decimal(price);
			String strPay = BaseMainApp.getInstance().currencyPre + " "+ Arith.get2Decimal( objOrder.getString("orderPay"));
			String strFreight= BaseMainApp.getInstance().currencyPre + " "+ Arith.get2Decimal(Arith.sub(objOrder.getString("orderPay"), price));
			tvProductPrice.setText(strTotal);
			tvProductFreight.setText(strFreight);
			tvTotalPrice.setText(strPay);
			tvPayPrice.setText(strPay);
			tvStatus.setText(objOrder.getString("orderStatusTitle"));
			tvCode.setText(objOrder.getString("orderCode"));
			tvTime.setText(objOrder.getString("postTime"));
			tvContact.setText(objCnees.getString("receiveName")+"\t" + objCnees.getString("receiveMobile"));		
			tvContactAddr.setText(objCnees.getString("depotAddress"));
			tvContactMobile.setText(objCnees.getString("receiveTel"));
			tvContactEmail.setText(objCnees.getString("receiveEmail"));
			// When a document URL is present, its image is shown and both action buttons are
			// hidden whatever payTag is.
			if (!documentUrl.equals("")){
				layDocument.setVisibility(View.VISIBLE);
				BaseApplication.imageLoader.displayImage(documentUrl, imageDocument,
						BaseApplication.options);
				tvCancel.setVisibility(View.GONE);
				tvConfirm.setVisibility(View.GONE);
			}
			else
			{
				// Only an order with payTag 0 gets the cancel and pay-now buttons; other tags keep
				// what onClickOperate set.
				if (payTag == 0) {
					tvCancel.setVisibility(View.VISIBLE);
					tvConfirm.setVisibility(View.VISIBLE);
					layDocument.setVisibility(View.GONE);
					tvCancel.setText(this.getString(R.string.order_cancel_order));
					tvConfirm.setText(this.getString(R.string.order_pay_now));
				}

			}
			 

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 网络请求,type: 1:获取订单详情，2：取消订单,3：确认收货
	 */
	private void httpPost(final int type,String strLoading) {
		// A type other than 1, 2 or 3 leaves url empty and param without fields.
		String url = "";
		RequestParams params = new RequestParams();
		JSONObject param = new JSONObject();
		try {
			if (type == 1) {
				url = "order/1234/orderDetail";
				param.put("oid", this.oid);
				param.put("rate", BaseMainApp.getInstance().rate);
			} else if (type == 2) {
				url = "order/1234/updataB2cOrder";
				param.put("oid", this.oid);
			}
			else if (type == 3) {
				url = "order/1234/confirmReceive";
				param.put("oid", this.oid);
				param.put("mid", BaseMainApp.getInstance().mid);
				param.put("account", BaseMainApp.getInstance().account);
				param.put("bid", BaseMainApp.getInstance().bid);
				
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		// The whole JSON body is sent as the single form field "param".
		params.put("param", param);
		ConnectUtil.postRequest(this, url, params, new AsyncCallBack(this) {
			@Override
			protected void resultCallBack(JSONObject result) {
				super.resultCallBack(result);
				try {
					// Every reply is expected to carry a "data" object; the type captured from the
					// outer call routes it to the right handler.
					JSONObject obj = result.getJSONObject("data");
					if (type == 1) { // 订单详情
						initData(obj);
					} 
					else if (type == 2) { // 取消订单
						initListData(obj);
					} 
					else if (type == 3) { // 确认收货
						initListData(obj);
					} 
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public String getLoadingMsg() {
				return strLoading;
			}
		});
	}

	/**
	 * 获取订单详情数据实现
	 * 
	 * @param data
	 * @throws JSONException
	 */
	private void initData(JSONObject data) throws JSONException {
		// All four reads must succeed before rows are built; if a key is missing, the
		// JSONException propagates to the callback's catch and nothing is drawn.
		objCnees = data.getJSONObject("orderCnees");
		objOrder = data.getJSONObject("order");
		arrayOrderlines = data.getJSONArray("orderLineslist");
		documentUrl = data.get("ecicateDetail").toString();
		this.setOrderDetails();
	}

	/**
	 * 获取商品列表数据实现
	 */
	@SuppressLint("InflateParams")
	private void setOrderDetails() throws JSONException {
		// Running total as a decimal string, starting at "0.00"; each line adds packPrice times
		// packQty through Arith.
		String sum = "0.00";
		for (int i = 0; i < arrayOrderlines.length(); i++) {
			View v = this.getLayoutInflater().inflate(R.layout.item_order_list_product, null);
			ImageView imgIco = (ImageView) v.findViewById(R.id.item_product_ico);
			TextView tvName = (TextView) v.findViewById(R.id.item_product_name);
			TextView tvPrice = (TextView) v.findViewById(R.id.item_product_price_unit);
			TextView tvNumber = (TextView) v.findViewById(R.id.item_product_number);

			JSONObject obj = arrayOrderlines.getJSONObject(i);
			BaseApplication.imageLoader.displayImage(obj.get("full_path").toString(), imgIco,
					BaseApplication.options);
			tvName.setText(obj.get("productName").toString());
			tvNumber.setText("X" + obj.get("packQty").toString());
			// Price and unit are combined by BasicTool into HTML and rendered through
			// Html.fromHtml.
			tvPrice.setText(Html.fromHtml(BasicTool.setPriceAndUnit(obj.get("packPrice").toString(), obj.get("unitValue").toString())));
			sum = Arith.add(Arith.mul(obj.getString("packPrice"), obj.getString("packQty")), sum);
			linProduct.addView(v);
		}
		// Passes the summed line prices on as the product amount; the first argument is not read.
		this.setOrderDetails(1, sum);
	}

	/***
	 * 设置按钮点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left_back:
			this.finish();
			break;
		case R.id.tv_order_detail_confirm: {
			TextView tv = (TextView) v;
			// The confirm button has more than one role, so the action is chosen by comparing its
			// current label with the string resources.
			if (tv.getText().equals(this.getString(R.string.order_pay_now))) {
				Intent intent;
				try {
					intent = new Intent(this, PayingActivity.class);
					JSONObject obj = new JSONObject();
					// PayingActivity receives a JSON string with the amount to pay, the order code
					// and the id.
					obj.put("price", objOrder.getString("orderPay"));
					obj.put("orderCode", objOrder.getString("orderCode"));
					obj.put("oid", oid);
					intent.putExtra("data", obj.toString());
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else if (tv.getText().equals(this.getString(R.string.order_delete_order))) {
				T.show(this, "删除订单", 2);
			} else if (tv.getText().equals(this.getString(R.string.order_receive_now))) {
				// Confirm receipt is sent only after the user accepts the dialog (type 3).
				this.showDialog(3, this.getString(R.string.true_msg),this.getString(R.string.button_ok), this.getString(R.string.button_cancel));
			}

		}
			break;
		case R.id.tv_order_detail_cancel:
			// Cancelling also waits for the dialog; type 2 leads to the updataB2cOrder request.
			this.showDialog(2, this.getString(R.string.cal_msg),this.getString(R.string.button_ok), this.getString(R.string.button_cancel));
			break;

		default:
			break;
		}

	}

	/**
	 * 按钮操作，按 payTag 显示或隐藏按钮
	 */
	private void onClickOperate() {
		// Tag 0 leaves both buttons as they are, tag 6 shows only the confirm button labelled for
		// receipt, and every other value hides both and disables cancel.
		switch (payTag) { 
		
			case 0:
				break;
			case 1:
				tvCancel.setVisibility(View.GONE);
				tvCancel.setEnabled(false);
				tvConfirm.setVisibility(View.GONE);
				break;
			case 2:
				tvCancel.setVisibility(View.GONE);
				tvCancel.setEnabled(false);
				tvConfirm.setVisibility(View.GONE);
				break;
			case 3:
				tvCancel.setVisibility(View.GONE);
				tvCancel.setEnabled(false);
				tvConfirm.setVisibility(View.GONE);
				break;
			case 4:
				tvCancel.setVisibility(View.GONE);
				tvCancel.setEnabled(false);
				tvConfirm.setVisibility(View.GONE);
				break;
			case 5:
				tvCancel.setVisibility(View.GONE);
				tvCancel.setEnabled(false);
				tvConfirm.setVisibility(View.GONE);
				break;
			case 6:
				tvCancel.setVisibility(View.GONE);
				tvCancel.setEnabled(false);
				tvConfirm.setVisibility(View.VISIBLE);
				tvConfirm.setText(this.getString(R.string.order_receive_now));
				break; 
			case 7:
				tvCancel.setVisibility(View.GONE);
				tvConfirm.setVisibility(View.GONE);
				tvCancel.setEnabled(false);
				break;
			case 8:
				tvCancel.setVisibility(View.GONE);
				tvConfirm.setVisibility(View.GONE);
				tvCancel.setEnabled(false);
				break; 
			case 9:
				tvCancel.setVisibility(View.GONE);
				tvCancel.setEnabled(false);
				tvConfirm.setVisibility(View.GONE);
				break;
			default: 
				tvCancel.setVisibility(View.GONE);
				tvConfirm.setVisibility(View.GONE);
				tvCancel.setEnabled(false);
				break;

		}

	}
	/**
	 * 确定框
	 * 
	 * @param type
	 *            : 2：取消订单，3：确认收货
	 * @param msg
	 *            : 显示内容
	 * @param TrueTxt
	 *            : 确定按钮文字
	 * @param Canceltxt
	 *            : 取消按钮文字
	 */
	private void showDialog(final int type, String msg, String TrueTxt,
			String Canceltxt) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton(TrueTxt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Types 2 and 3 both post with the same type; the dialog is dismissed in
						// every case.
						if (type == 2) {
							httpPost(type,getString(R.string.loading));
						}  else if (type == 3) {
							httpPost(type,getString(R.string.loading));
						} 
						dialog.dismiss();
					}
				});
		alertDialog.setNegativeButton(Canceltxt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}
	/**
	 * 请求取消订单网络数据处理
	 * 
	 * */
	@SuppressLint("NewApi")
	private void initListData(JSONObject obj) throws JSONException { 
		// A "state" of "0" marks success; the server's "msg" is toasted on success and failure
		// alike.
		String state = obj.getString("state");
		if("0".equals(state)){ 
			// The rows are cleared before the details are fetched again, because setOrderDetails()
			// appends and would otherwise show each line twice.
			linProduct.removeAllViewsInLayout();
			this.httpPost(1, this.getString(R.string.loading));
			// Setting payTag to 4 and rerunning onClickOperate hides both buttons, so the action
			// cannot be sent twice.
			payTag=4;
			this.onClickOperate();
		}
		T.show(this, obj.getString("msg"), 2);
	}


}
