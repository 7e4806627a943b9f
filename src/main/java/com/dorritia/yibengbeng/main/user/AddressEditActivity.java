/*
 * Runs the add-or-edit form for one delivery address, with province, city and county picked in
 * turn from lists served by one area endpoint. The intent extra "witch" picks the mode; in "Edit"
 * the address JSON passed in fills the form, and flags 5 and 6 look up the saved province and city
 * so their city and county lists are loaded ahead. Choosing a province or city in a dialog clears
 * the lower levels and requests their children, and AddressEditTask appends each response to the
 * matching list. okHandler checks the form, builds submitData and posts it as flag 4; a response
 * state of "0" closes the screen.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditActivity extends Activity {

	public static final String TAG = AddressEditActivity.class.getSimpleName();
	private EditText etName, etMobile, etAddress, etPostcode;
	private TextView tvStreet, tvProvinceName, tvCityName, tvCountyName;
	/**
	 * data is the address passed in for editing; submitData is the payload built by initSubmitData
	 * just before the flag 4 post.
	 */
	private JSONObject data, submitData;
	/**
	 * Compared only against "Edit", so any other value, such as "Add", runs the add path; it must
	 * be non-null because equals is called on it directly.
	 */
	private String witch;
	private String provinceId, cityId, countyId;
	/* 地址数据 */
	private List<Map<String, Object>> provinceData, cityData, countyData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A no-title request only takes effect before setContentView, which comes at the end of
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_member_address_edit);

		init();
	}

	private void init() {

		ImageView backBtn = (ImageView) findViewById(R.id.iv_title_left_back);
		TextView titleTV = (TextView) findViewById(R.id.tv_title_content_text);
		ImageView ivClose = (ImageView) findViewById(R.id.iv_title_right_del);
		backBtn.setVisibility(View.VISIBLE);
		titleTV.setVisibility(View.VISIBLE);
		ivClose.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AddressEditActivity.this.finish();
			}
		});
		ivClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AddressEditActivity.this.finish();
			}
		});

		Intent intent = getIntent();
		witch = intent.getStringExtra("witch");// 进来可以是编辑，也可以是新增

		if (witch.equals("Edit")) {
			try {
				titleTV.setText(getString(R.string.address_edit_address));
				// data has to be parsed before the flag 5 and 6 requests and before initView,
				// because all of them read its fields.
				data = new JSONObject(intent.getStringExtra("jSONObString"));
				// -----------------获取省市，保证其显示正确----------------//
				httpPost(5, "", "");
				// Flags 5 and 6 search by the saved province and city names, so their lists can be
				// filled without the user choosing the province again.
				httpPost(6, "", "");
				// --------------------------------------------//
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			titleTV.setText(getString(R.string.address_add_address));
		}

		initView();
		// Creates the lists that the area callbacks append to, and that the dialogs read.
		initData();
		httpPost(1, "", "");
	}

	private void initData() {
		provinceData = new ArrayList<Map<String, Object>>();
		cityData = new ArrayList<Map<String, Object>>();
		countyData = new ArrayList<Map<String, Object>>();
	}

	/**
	 * flag picks the request: 1 provinces, 2 cities of id, 3 counties of id, 4 submit, 5 and 6
	 * look up the saved province and city by name. msg becomes the loading text shown by
	 * AddressEditTask; area requests pass "".
	 */
	private void httpPost(int flag, String id, String msg) {
		String realtiveUrl = "";
		RequestParams rparams = new RequestParams();
		JSONObject param = new JSONObject();
		try {
			// Every area lookup goes to the same endpoint and differs only in the key placed in
			// param: none for provinces, "id" for children, or a saved name.
			if (flag == 1 || flag == 2 || flag == 3 || flag == 5 || flag == 6) {
				realtiveUrl = "area/1234/getAreaList";// 获取省市信息
				if (flag == 2 || flag == 3) {
					param.put("id", id);
				} else if (flag == 5) {
					param.put("deliveryProv", data.getString("deliveryProv"));
				} else if (flag == 6) {
					param.put("deliveryCity", data.getString("deliveryCity"));
				}
				rparams.put("param", param);
			}

			if (flag == 4) {
				// Sends whatever submitData holds, so initSubmitData must have built it first; the
				// URL then depends on the mode.
				rparams.put("param", submitData);
				if (witch.equals("Edit")) {
					realtiveUrl = "address/1234/updateAddress";// 编辑地址信息
				} else {
					realtiveUrl = "address/1234/saveAddress";// 添加地址信息
				}

			}
			ConnectUtil.postRequest(this, realtiveUrl, rparams,
					new AddressEditTask(this, flag, msg));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		etName = (EditText) findViewById(R.id.edt_address_edit_user);// 联系人姓名

		etMobile = (EditText) findViewById(R.id.edt_address_edit_mobile);// 手机号
		etAddress = (EditText) findViewById(R.id.tv_address_edit_addr);// 详细地址
		etPostcode = (EditText) findViewById(R.id.tv_address_edit_postcode);// 邮编
		// 街道（暂时没有用）
		tvStreet = (TextView) findViewById(R.id.tv_address_edit_street);

		// 省市县三级联动
		tvProvinceName = (TextView) findViewById(R.id.tv_address_edit_province);
		tvCityName = (TextView) findViewById(R.id.tv_address_edit_city);
		tvCountyName = (TextView) findViewById(R.id.tv_address_edit_area);

		try {
			// In edit mode each field comes from data; if a key is missing, get throws, and the
			// fields after it keep their layout defaults.
			if (witch.equals("Edit")) {
				// -----编辑时的处理-------------
				etName.setText(String.valueOf(data.get("deliveryName")));
				etMobile.setText(String.valueOf(data.get("deliveryPhone")));
				etAddress.setText(String.valueOf(data.get("deliveryAddr")));
				etPostcode.setText(String.valueOf(data.get("deliveryPost")));
				tvProvinceName.setText(String.valueOf(data.get("deliveryProv")));
				tvCityName.setText(String.valueOf(data.get("deliveryCity")));
				tvCountyName.setText(String.valueOf(data.get("deliveryArea")));
				// -----编辑时的处理结束-------------
			} else if (witch.equals("Add")) {
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 对话框选择地址
	 * 
	 * @param data
	 * @param flag
	 */
	private void showMyDialog(final List<Map<String, Object>> data,
			final String flag) {
		// The name array is built in list order, so the index chosen in the dialog maps back to
		// the same map in data.
		int len = data.size();

		if (len != 0) {
			String[] type = new String[len];
			for (int i = 0; i < len; i++) {
				type[i] = (String) data.get(i).get("areaName");
			}
			if (flag.equals("province")) {
				getData(data, flag, type, tvProvinceName);
			} else if (flag.equals("city")) {
				getData(data, flag, type, tvCityName);
			} else if (flag.equals("county")) {
				getData(data, flag, type, tvCountyName);
			}
		} else {
			// An empty list, such as cities before any province was chosen, shows a message
			// instead of a dialog.
			T.showShort(getApplicationContext(),
					getString(R.string.address_location_null));
		}

	}

	private void getData(final List<Map<String, Object>> data,
			final String flag, String[] type, final TextView tv) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog starts with nothing selected (-1) and closes as soon as an item is tapped.
		builder.setTitle(getString(R.string.address_edit_choose))
				.setSingleChoiceItems(type, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String id = String.valueOf(data.get(whichButton).get("id"));
								tv.setText((String) data.get(whichButton).get("areaName"));
								if (flag.equals("province")) {
									provinceId = id;
									// Callbacks use addAll, so without clearing here the old
									// province's cities and counties would stay mixed into the new
									// lists.
									cityData.clear();// 省级选了，从市级开始的子集要先清除
									countyData.clear();// 同上，
									// The labels fall back to their placeholder strings, which
									// initSubmitData compares against to tell that nothing is
									// chosen yet.
									tvCityName
											.setText(R.string.address_edit_city);
									tvCountyName
											.setText(R.string.address_edit_area);
									// Picking a province fetches its cities; picking a city
									// fetches its counties the same way through flag 3.
									httpPost(2, id, "");
								} else if (flag.equals("city")) {

									cityId = id;
									countyData.clear();
									httpPost(3, id, "");
									tvCountyName
											.setText(R.string.address_edit_area);
								} else if (flag.equals("county")) {
									countyId = id;
								}
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 选择省
	 * 
	 * @param v
	 */
	public void provinceHandler(View v) {
		showMyDialog(provinceData, "province");
	}

	/**
	 * 选择市
	 * 
	 * @param v
	 */
	public void cityHandler(View v) {
		showMyDialog(cityData, "city");
	}

	/**
	 * 选择区县
	 * 
	 * @param v
	 */
	public void areaHandler(View v) {
		showMyDialog(countyData, "county");
	}

	/**
	 * 保存提交事件
	 * 
	 * @param v
	 */
	public void okHandler(View v) {
		try {
			initSubmitData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化提交时的数据
	 * 
	 * @throws JSONException
	 */
	private void initSubmitData() throws JSONException {
		// 姓名
		if ("".equals(etName.getText().toString())) {
			// Checks run in order and stop at the first failure, showing one toast: name, phone
			// present, phone format, detail address, province, city, county; the postcode is sent
			// unchecked, even if empty.
			Toast.makeText(this, getString(R.string.address_name_null),
					2000).show();
		}
		// 手机号
		else if ("".equals(etMobile.getText().toString())) {
			Toast.makeText(this, getString(R.string.address_call_null),
					2000).show();

		} else if (!BasicTool.isCellphone(etMobile.getText().toString())) {
			Toast.makeText(this,
					getString(R.string.register_toast_mobile_style),
					2000).show();
		}
		// 所在区域

		else if ("".equals(etAddress.getText().toString())) {
			Toast.makeText(this, getString(R.string.address_detail_null),
					2000).show();

		} else if ("".equals(tvProvinceName.getText().toString())) {
			Toast.makeText(this, getString(R.string.address_edit_province),
					2000).show();

		} else if (getString(R.string.address_edit_city).equals(tvCityName.getText().toString())) {
			Toast.makeText(this, getString(R.string.address_edit_city),
					2000).show();

		} else if (getString(R.string.address_edit_area).equals(tvCountyName.getText().toString())) {
			Toast.makeText(this, getString(R.string.address_edit_area),
					2000).show();

		} else {
			// Province, city and county are sent as the names shown in the labels, not as the
			// stored ids.
			submitData = new JSONObject();
			submitData.put("mid", BaseMainApp.getInstance().mid);
			submitData.put("deliveryName", etName.getText().toString());
			submitData.put("deliveryPhone", etMobile.getText().toString());
			submitData.put("deliveryPost", etPostcode.getText().toString());
			submitData.put("deliveryAddr", etAddress.getText().toString());
			submitData.put("deliveryArea", tvCountyName.getText().toString());
			submitData.put("deliveryProv", tvProvinceName.getText().toString());
			submitData.put("deliveryCity", tvCityName.getText().toString());
			submitData.put("bid", 57);
			// Editing adds the server "id" of the original address and type 2; adding sends type
			// 1.
			if (witch.equals("Edit")) {
				submitData.put("id", data.getString("id"));
				submitData.put("type", 2);
			} else {
				submitData.put("type", 1);
			}
			// Only a fully valid form reaches the request, with the submit tip as its loading
			// text.
			httpPost(4, "", getString(R.string.submit_tip));
		}

	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void backHandler(View v) {

		finish();
	}

	/**
	 * One instance per request; flag tells resultCallBack how to use the response's "data" object.
	 */
	private class AddressEditTask extends AsyncCallBack {
		private int flag;
		private String msg;

		public AddressEditTask(Context context, int flag, String msg) {
			super(context);
			this.flag = flag;
			this.msg = msg;
		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			try {
				// A response without "data", or without the keys read below, throws JSONException,
				// which is only logged.
				JSONObject object = result.getJSONObject("data");// data对象
				if (flag == 1) {// 省的信息
					JSONArray arrayList = object.getJSONArray("areaList");
					provinceData.addAll(BasicTool.jsonArrToList(arrayList
							.toString()));
				} else if (flag == 2) {// 市的信息
					JSONArray arrayList = object.getJSONArray("areaList");
					cityData.addAll(BasicTool.jsonArrToList(arrayList
							.toString()));
				} else if (flag == 3) {// 区县的信息
					JSONArray arrayList = object.getJSONArray("areaList");
					countyData.addAll(BasicTool.jsonArrToList(arrayList
							.toString()));

				} else if (flag == 4) {// 提交结果，成功则关闭页面
					// State "0" closes the screen; the server's "msg" is shown whether or not the
					// save succeeded.
					if (object.getString("state").equals("0")) {
						finish();
					}
					T.showShort(AddressEditActivity.this,
							object.getString("msg"));

				} else if (flag == 5) {
					JSONArray arrayList = object.getJSONArray("areaList");
					// Only the first match is used. For example, if the lookup returns
					// [{"id":"11",…}], provinceId becomes "11" and a flag 2 request fills
					// cityData; an empty result sends nothing, and the city dialog then reports an
					// empty list.
					if (arrayList.length() != 0) {
						provinceId = arrayList.getJSONObject(0)
								.getString("id");
						httpPost(2, provinceId, "");
					}
				} else if (flag == 6) {
					JSONArray arrayList = object.getJSONArray("areaList");
					if (arrayList.length() != 0) {
						cityId = arrayList.getJSONObject(0).getString("id");
						httpPost(3, cityId, "");
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
