/*
 * Lets a user edit one field of their profile, chosen by the intent's "from" extra, and sends the
 * change to the server as a JSON "param" object. Every request goes through httpPost with a
 * numeric flag. The flag picks the endpoint and payload, and an InfoTask carries the same flag
 * back so resultCallBack knows how to read the reply. On a reply whose data.state is "0", the
 * shared BaseMainApp user is updated and the screen closes. Address editing also loads province,
 * city and county lists, which feed the picker dialogs and are cleared step by step as higher
 * levels change.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.bean.User;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout click handlers (man, woman, secrecy, submitNickName, user*Handler and userSubmitAddress)
 * are public and take a View, so they can be wired from XML. The back arrow is the only view given
 * this class as its OnClickListener.
 */
public class ModifyAccountInfo extends Activity implements View.OnClickListener {
	public static final String TAG = ModifyAccountInfo.class.getSimpleName();
	private ImageView manIV, womanIV, secrecyIV;
	private TextView nickNameET, idCardTV, hitmTV, tvProvince, tvCity, tvArea, tvAddress;
	/**
	 * nickName is reused as the buffer for whichever single-field value is submitted: nickname, ID
	 * number, real name, mobile or email. It is not only the nickname.
	 */
	private String nickName, oldSex, newSex, realName, useridCard, userDetailedAddress, userEmail, userMobile,
			userAddress ;
	/**
	 * IDs of the chosen or looked-up area. They are sent as "id" when asking for the next level
	 * down.
	 */
	private String provinceId, cityId, countyId;
	/**
	 * Holds the "from" extra; every later branch compares against it. It stays null when the extra
	 * is absent.
	 */
	private String form;
	private RelativeLayout sexCache;
	/**
	 * Each entry is one JSON area object turned into a map. The dialogs read its "id" and
	 * "areaName" keys.
	 */
	private List<Map<String, Object>> provinceData, cityData, countyData;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_modify_account_info);

		// initUserInfo must run first, because initView reads the nickName, realName, userEmail
		// and useridCard values it fills in.
		initUserInfo();
		initView();
	}

	private void initUserInfo() {
		// This is the same User instance the app holds, so setters called in resultCallBack change
		// the app-wide profile directly.
		user = BaseMainApp.getInstance().user;
		// The area lists exist whether or not a user is logged in, so the pickers never hit null.
		provinceData = new ArrayList<Map<String, Object>>();
		cityData = new ArrayList<Map<String, Object>>();
		countyData = new ArrayList<Map<String, Object>>();
		if (user != null) {
			nickName = user.getNickname();
			realName = user.getRealname();
			oldSex = user.getSex();
			userEmail = user.getRealemail();
			useridCard = user.getIdno();
			httpPost(13, getString(R.string.loading_tip));// 加载全部省份
		} else {
			user = new User();
		}
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		Intent intent = getIntent();
		// Without a "from" extra, no views are looked up and no back listener is set.
		if (intent.hasExtra("from")) {
			form = intent.getStringExtra("from");

			ImageView backBtn = (ImageView) findViewById(R.id.iv_title_left_back);
			TextView titleTV = (TextView) findViewById(R.id.tv_title_content_text);
			hitmTV = (TextView) findViewById(R.id.modify_phone_text);
			tvProvince = (TextView) findViewById(R.id.address_edit_province);
			tvCity = (TextView) findViewById(R.id.address_edit_city);
			tvArea = (TextView) findViewById(R.id.address_edit_area);
			tvAddress = (TextView) findViewById(R.id.address_edit_addr);

			backBtn.setVisibility(View.VISIBLE);
			titleTV.setVisibility(View.VISIBLE);

			if (form.equals("nickName")) {
				LinearLayout nickNameLayout = (LinearLayout) findViewById(R.id.modify_info_nick_name);
				nickNameLayout.setVisibility(View.VISIBLE);
				titleTV.setText(R.string.account_info_modify_nickname);
				nickNameET = (EditText) findViewById(R.id.info_nick_name);
				nickNameET.setText(nickName);
				hitmTV.setVisibility(View.VISIBLE);
			} else if (form.equals("sex")) {
				LinearLayout sexLayout = (LinearLayout) findViewById(R.id.modify_info_sex);
				sexLayout.setVisibility(View.VISIBLE);
				titleTV.setText(R.string.account_info_modify_sex);
				initSexView(1);
			} else if (form.equals("idCard")) {
				nickNameET = (EditText) findViewById(R.id.modify_info_birthday_tv);
				LinearLayout birthdayLayout = (LinearLayout) findViewById(R.id.modify_info_birthday);
				birthdayLayout.setVisibility(View.VISIBLE);
				titleTV.setText(getString(R.string.account_info_modify_idcard));
				nickNameET.setText(useridCard);
			} else if (form.equals("name")) {
				LinearLayout nickNameLayout = (LinearLayout) findViewById(R.id.modify_info_nick_name);
				nickNameLayout.setVisibility(View.VISIBLE);
				titleTV.setText(R.string.account_info_modify_realname);
				nickNameET = (EditText) findViewById(R.id.info_nick_name);
				// The real-name form reuses the nickname EditText, only narrowing its width to 10
				// ems.
				nickNameET.setMaxEms(10);
				nickNameET.setText(realName);
			} else if (form.equals("email")) {
				LinearLayout nickNameLayout = (LinearLayout) findViewById(R.id.modify_info_nick_name);
				nickNameLayout.setVisibility(View.VISIBLE);
				titleTV.setText(getString(R.string.account_info_modify_email));
				nickNameET = (EditText) findViewById(R.id.info_nick_name);
				if (userEmail != null && !userEmail.equals("")) {
					nickNameET.setText(userEmail);
				} else {
					nickNameET.setHint("请填写邮箱");
				}
			} else if (form.equals("addrs")) {
				LinearLayout addressLayout = (LinearLayout) findViewById(R.id.modify_info_address);
				addressLayout.setVisibility(View.VISIBLE);
				titleTV.setText(getString(R.string.account_info_modify_addr));
				// Flags 17 and 18 look up the user's own province and city by name. Their replies
				// then trigger 14 and 15, which fill the city and county lists so those pickers
				// work before any new province is chosen.
				httpPost(17, "");// 按用户所在省份获取城市
				httpPost(18, "");// 按用户所在城市获取地区
				setUserInfo();
			}

			backBtn.setOnClickListener(this);
		}
	}

	private void setUserInfo() {
		tvProvince.setText(user.getProvince());
		tvCity.setText(user.getCity());
		tvArea.setText(user.getArea());
		tvAddress.setText(user.getAddress());
	}

	/**
	 * 初始化性别输入框
	 * 
	 * @param flag
	 *            判断是修改性别标志
	 */
	public void initSexView(int flag) {
		// Only flag 1 does anything. Each stored code shows one check mark: "1" shows manIV, "2"
		// womanIV and "0" secrecyIV. Any other value, or null, leaves the marks as the layout set
		// them.
		if (flag == 1) {
			manIV = (ImageView) findViewById(R.id.modify_info_sex_man);
			womanIV = (ImageView) findViewById(R.id.modify_info_sex_woman);
			secrecyIV = (ImageView) findViewById(R.id.modify_info_sex_secrecy);

			if (oldSex != null) {
				if (oldSex.equals("1")) {
					manIV.setVisibility(View.VISIBLE);
					womanIV.setVisibility(View.INVISIBLE);
					secrecyIV.setVisibility(View.INVISIBLE);
				} else if (oldSex.equals("2")) {
					manIV.setVisibility(View.INVISIBLE);
					womanIV.setVisibility(View.VISIBLE);
					secrecyIV.setVisibility(View.INVISIBLE);
				} else if (oldSex.equals("0")) {
					manIV.setVisibility(View.INVISIBLE);
					womanIV.setVisibility(View.INVISIBLE);
					secrecyIV.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 提交输入框中修改的信息
	 * 
	 * @param view
	 */
	public void submitNickName(View view) {
		// Trimmed before any check, so "  abcd  " counts as four characters and is sent as "abcd".
		nickName = nickNameET.getText().toString().trim();
		if (form.equals("nickName")) {// 修改昵称
			if (!BasicTool.isNotEmpty(nickName)) {
				showT(getString(R.string.account_info_input_nick_null));
			} else if (nickName.length() < 4 || nickName.length() > 20) {
				showT(getString(R.string.account_info_input_nick_lenght_wrong));
			} else if (!verifyNickName(nickName)) {// 判断格式是否符合添加
				showT(getString(R.string.account_info_input_nick_format_wrong));
			} else {
				httpPost(1, getString(R.string.submit_tip));
			}
		} else if (form.equals("idCard")) {// 修改身份证
			if (BasicTool.isIdCard(nickName)) {
				httpPost(3, getString(R.string.submit_tip));
			} else {
				T.show(this, getString(R.string.account_info_modify_idcard_wrong), 2);
			}
		} else if (form.equals("name")) {
			httpPost(4, getString(R.string.submit_tip));
		} else if (form.equals("phone")) {
			// Sent as flag 11, whose reply stores the value as the user's mobile number.
			httpPost(11, getString(R.string.submit_tip));
		} else if (form.equals("email")) {// 修改邮箱
			if (BasicTool.isEmail(nickName)) {
				httpPost(12, getString(R.string.submit_tip));
			} else {
				T.show(this, getString(R.string.account_info_modify_email_wrong), 2);
			}
		}
	}

	/**
	 * 验证用户名是否正确
	 * 
	 * @param name
	 *            待验证的用户名
	 * @return 验证结果 true或者false
	 */
	private boolean verifyNickName(String name) {
		// Allows only CJK unified ideographs U+4E00–U+9FA5, compatibility ideographs
		// U+F900–U+FA2D, and \w (ASCII letters, digits, underscore). For example, "tom_01"
		// matches, while "tom-01" or "tom 01" fail.
		String all = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]+$";
		Pattern pattern = Pattern.compile(all);
		boolean tf = pattern.matcher(name).matches();
		return tf;
	}

	/**
	 * 请求网络
	 * 
	 * @param flag
	 *            标志位，获取地区还是提交数据
	 * @param msg
	 *            显示的网络请求的提示消息
	 */
	private void httpPost(int flag, String msg) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			String relativeUrl = "";
			// Every request, including area lookups, carries the member id as "mid".
			object.put("mid", BaseMainApp.getInstance().mid);
			if (flag == 1) {// 提交昵称
				object.put("nickname", nickName);
				relativeUrl = "member/1234/updateMember";
			} else if (flag == 2) {
				object.put("sex", newSex);
				relativeUrl = "member/1234/updateMember";
			} else if (flag == 3) {
				object.put("idno", nickName);
				relativeUrl = "member/1234/updateMember";
			} else if (flag == 4) {
				object.put("realname", nickName);
				relativeUrl = "member/1234/updateMember";
			} else if (flag == 11) {
				object.put("mobile", nickName);
				relativeUrl = "member/1234/updateMember";
			} else if (flag == 12) {
				object.put("email", nickName);
				relativeUrl = "member/1234/updateMember";
			} else if (flag == 13) {
				relativeUrl = "area/1234/getAreaList";
			} else if (flag == 14 || flag == 17) {
				relativeUrl = "area/1234/getAreaList";
				object.put("id", provinceId);
				if (flag == 17) {
					object.put("deliveryProv", user.getProvince());
				}
			} else if (flag == 15 || flag == 18) {
				relativeUrl = "area/1234/getAreaList";
				object.put("id", cityId);
				if (flag == 18) {
					object.put("deliveryCity", user.getCity());
				}
			} else if (flag == 16) {// 提交地址信息
				relativeUrl = "member/1234/updateMember";
				object.put("address", tvAddress.getText().toString());
				object.put("province", tvProvince.getText().toString());
				object.put("area", tvArea.getText().toString());
				object.put("city", tvCity.getText().toString());
			}

			params.put("param", object);
			ConnectUtil.postRequest(ModifyAccountInfo.this, relativeUrl, params, new InfoTask(ModifyAccountInfo.this,
					flag, msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 设置城市数据
	 */
	private void setAddressData(JSONObject result, int flag) throws JSONException {
		// Lists are appended to, never replaced. Stale entries are avoided only because getData
		// clears the lower lists before asking for new ones.
		JSONArray array = result.getJSONObject("data").getJSONArray("areaList");
		if (flag == 13) { // 获取所有省
			provinceData.addAll(BasicTool.jsonArrToList(array.toString()));
		} else if (flag == 14 || flag == 17) { // 获取所有市
			cityData.addAll(BasicTool.jsonArrToList(array.toString()));
		} else if (flag == 15 || flag == 18) { // 获取所有区
			countyData.addAll(BasicTool.jsonArrToList(array.toString()));
		}
	}

	/**
	 * 提交性别设置
	 * 
	 * @param view
	 */
	public void setSex(View view) {
		// Sex buttons do nothing unless the screen was opened for "sex".
		if (form.equals("sex")) {
			// All three marks are hidden while the request runs; the reply to code 2 shows the
			// chosen one again, and if the update fails the current one.
			sexCache = (RelativeLayout) view;
			manIV.setVisibility(View.INVISIBLE);
			womanIV.setVisibility(View.INVISIBLE);
			secrecyIV.setVisibility(View.INVISIBLE);
			httpPost(2, getString(R.string.submit_tip));
		}
	}

	/**
	 * 设置性别为男
	 * 
	 * @param view
	 */
	public void man(View view) {
		// Each sex handler stores its code before setSex, because httpPost(2) reads newSex when
		// building the payload.
		newSex = "1";
		setSex(view);
	}

	/**
	 * 设置性别为女
	 * 
	 * @param view
	 */
	public void woman(View view) {
		newSex = "2";
		setSex(view);
	}

	/**
	 * 设置性别为保密
	 * 
	 * @param view
	 */
	public void secrecy(View view) {
		newSex = "0";
		setSex(view);
	}

	/**
	 * 提示消息
	 * 
	 * @param msg
	 *            提示的消息内容
	 */
	private void showT(String msg) {
		T.showShort(getApplicationContext(), msg);
	}

	/**
	 * 异步网络请求回调函数
	 * 
	 */
	private class InfoTask extends AsyncCallBack {
		private int flag;
		private String msg;

		/**
		 * flag is the same code passed to httpPost. msg is returned as the loading text; flags 14
		 * and 15 pass it as empty or null.
		 */
		public InfoTask(Context context, int flag, String msg) {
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
				JSONObject object = result.getJSONObject("data");
				// state is read before branching, so every reply, area lists included, must carry
				// data.state. Otherwise getString throws and the catch drops the whole reply.
				String state = object.getString("state");
				if (flag == 13 || flag == 14 || flag == 15) {
					setAddressData(result, flag);
				} else if (flag == 1) {// 修改昵称
					if (state.equals("0")) {
						// Saves the trimmed value the request sent.
						user.setNickname(nickName);
						finish();
					}
					T.showShort(getApplicationContext(), object.getString("msg"));
				} else if (flag == 2) {// 修改性别
					if (state.equals("0")) {
						if (newSex.equals("1"))
							manIV.setVisibility(View.VISIBLE);
						else if (newSex.equals("2"))
							womanIV.setVisibility(View.VISIBLE);
						else if (newSex.equals("0"))
							secrecyIV.setVisibility(View.VISIBLE);
						user.setSex(newSex);
						finish();
					} else {
						// On failure the marks are redrawn from oldSex, which this screen never
						// changes, so the previous choice shows again.
						initSexView(1);
					}
					T.showShort(getApplicationContext(), object.getString("msg"));
				} else if (flag == 3) {// 修改身份证号码
					if (state.equals("0")) {
						// These branches save the EditText's current text rather than the trimmed
						// nickName that was sent.
						user.setIdno(nickNameET.getText().toString());
						finish();
					}
					T.showShort(getApplicationContext(), object.getString("msg"));
				} else if (flag == 4) {// 修改真实姓名
					if (state.equals("0")) {
						user.setRealname(nickNameET.getText().toString());
						finish();
					}
					T.showShort(getApplicationContext(), object.getString("msg"));
				} else if (flag == 11) {// 修改手机号码
					if (state.equals("0")) {
						user.setRealmobile(nickNameET.getText().toString());
						finish();
					}
					T.showShort(getApplicationContext(), object.getString("msg"));
				} else if (flag == 12) {// 修改邮箱
					if (state.equals("0")) {
						user.setRealemail(nickNameET.getText().toString());
						finish();
					}
					T.showShort(getApplicationContext(), object.getString("msg"));
				} else if (flag == 16) {// 修改地址
					if (state.equals("0")) {
						user.setProvince(tvProvince.getText().toString());
						user.setArea(tvArea.getText().toString());
						user.setCity(tvCity.getText().toString());
						user.setAddress(tvAddress.getText().toString());
						finish();
					}
					T.showShort(getApplicationContext(), object.getString("msg"));
				} else if (flag == 17) {
					// Only the first matching area is used. Its id becomes provinceId, and a
					// follow-up 14 request fills cityData. An empty list leaves cityData empty, so
					// the city picker shows the "no location" toast.
					JSONArray array = object.getJSONArray("areaList");
					if (array.length() != 0)
					{
						provinceId = array.getJSONObject(0).getString("id");
						httpPost(14, null);
					}
				} else if (flag == 18) {
					JSONArray array = object.getJSONArray("areaList");
					if (array.length() != 0) {
						// Same pattern for the city: the first match's id becomes cityId, and
						// request 15 fills countyData.
						cityId = array.getJSONObject(0).getString("id");
						httpPost(15,null);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered, so any click here closes the screen.
		finish();
	}

	public void userProvinceHandler(View v) {
		showMyDialog(provinceData, "province");
	}

	public void userCityHandler(View v) {
		showMyDialog(cityData, "city");
	}

	public void userAreaHandler(View v) {
		showMyDialog(countyData, "county");
	}

	public void userSubmitAddress(View v) {
		// Checks run in order street, city, county, and the first failure shows a toast and stops.
		// If tvCity still holds the placeholder set after a province change, the user is told to
		// pick a city.
		if (TextUtils.isEmpty(tvAddress.getText().toString())) {
			// The street address is required, and after a new province a city and a county too.
			T.show(this, getString(R.string.account_info_address_error), 2);
			return;
		}
		if (getString(R.string.address_edit_city).equals(tvCity.getText().toString())) {
			T.show(this, getString(R.string.address_edit_city), 2);
			return;
		}
		if (getString(R.string.address_edit_area).equals(tvArea.getText().toString())) {
			T.show(this, getString(R.string.address_edit_area), 2);
			return;
		}
		httpPost(16, getString(R.string.submit_tip));
	}

	private void showMyDialog(final List<Map<String, Object>> list, final String str) {
		// An empty list means its request has not answered yet or returned nothing. A toast is
		// shown instead of an empty dialog.
		int len = list.size();
		if (len != 0) {
			String[] typeName = new String[len];
			for (int i = 0; i < len; i++) {
				// Names keep list order, so the dialog's "which" index points back to the same map
				// in getData.
				typeName[i] = (String) list.get(i).get("areaName");
			}
			if (str.equals("province")) {
				getData(list, str, typeName, tvProvince);
			} else if (str.equals("city")) {
				getData(list, str, typeName, tvCity);
			} else if (str.equals("county")) {
				getData(list, str, typeName, tvArea);
			}
		} else {
			T.showShort(getApplicationContext(), getString(R.string.address_location_null));
		}
	}

	private void getData(final List<Map<String, Object>> list, final String str, String[] typeName, final TextView view) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.address_edit_choose))
				.setSingleChoiceItems(typeName, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// String.valueOf keeps the id usable whether the JSON held it as a number
						// or a string.
						String id = String.valueOf(list.get(which).get("id"));
						view.setText((String) list.get(which).get("areaName"));

						// Picking a province clears both lower lists and puts the placeholder
						// texts back before loading cities. For example, after province A then B,
						// cityData holds only B's cities once the 14 reply arrives, and the county
						// must be picked again.
						if (str.equals("province")) {
							provinceId = id;
							cityData.clear();
							countyData.clear();
							tvCity.setText(R.string.address_edit_city);
							tvArea.setText(R.string.address_edit_area);
							httpPost(14,"");// 请求网络加载城市数据
						} else if (str.equals("city")) {
							cityId = id;
							countyData.clear();
							tvArea.setText(R.string.address_edit_area);
							httpPost(15,"");// 请求网络加载区域数据
						} else if (str.equals("county")) {
							// The county id is only stored. The address payload sends names, not
							// ids.
							countyId = id;
						}
						dialog.dismiss();
					}
				}).show();
	}
}
