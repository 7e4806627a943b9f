/*
 * Lists the member's saved addresses and lets the user set a default, delete, edit or add one.
 * onResume requests the list each time the screen shows, so changes made in AddressEditActivity
 * are reloaded, and AddressTask sends each response to initAdd, initChange or initDel according to
 * witch. The list in data is shared by the adapter and by setResult, which returns it as JSON
 * under BaseReqCode.ADDRESS_CODE on every exit. When the intent's type is "checkOrder", choosing a
 * new default instead returns that one address with result code 200.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.adapter.CommAdapter;
import com.dorritia.yibengbeng.adapter.holder.CommViewHolder;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.base.BaseReqCode;
import com.dorritia.yibengbeng.common.cusview.CusDialog;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddrsListActivity extends Activity implements OnClickListener {
	public final static String TAG = AddrsListActivity.class.getSimpleName();
	/**
	 * del holds the position whose delete button was last tapped, read when the delete response
	 * arrives; index is set to the default row's position while rows are bound; change stores the
	 * row chosen as the new default.
	 */
	private int index, del, change;
	// 数据结构
	private List<Map<String, Object>> data = null;
	private CommAdapter<String> adapter = null;

	private String mid = BaseMainApp.getInstance().mid;
	/**
	 * Taken from the intent; "checkOrder" makes choosing a default return the address to the
	 * caller.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_addr_manager);
		initView();
	}

	private void initView() {
		type = getIntent().getStringExtra("type");
		initTitle();

	}

	@Override
	protected void onResume() {
		super.onResume();
		hpptPost(1, null, getString(R.string.loading_tip));
	}

	/**
	 * 
	 * @param witch
	 *            1：查询列表，3：设置默认，4：删除当前条目
	 * @param caid
	 *            地址id
	 * @param msg
	 *            提示语
	 */

	private void hpptPost(int witch, String caid, String msg) {
		String url = "";
		RequestParams rparams = new RequestParams();
		JSONObject jsonData = new JSONObject();
		try {
			if (witch == 1) {// 1：查询列表
				jsonData.put("bid", 57);
				jsonData.put("mid", BaseMainApp.getInstance().mid);
				rparams.put("param", jsonData);
				url = "address/1234/getAddressList";// 地址列表
			}
			if (witch == 3 || witch == 4) {
				if (witch == 3) {

					url = "address/1234/setDefaultMemberAddress";// 设为默认
					jsonData.put("id", caid);
					jsonData.put("mid", BaseMainApp.getInstance().mid);
					jsonData.put("bid", BaseMainApp.getInstance().bid);
					rparams.put("param", jsonData);
				}

				if (witch == 4) {
					jsonData.put("mid", BaseMainApp.getInstance().mid);
					jsonData.put("bid", 57);
					jsonData.put("id", caid);
					rparams.put("param", jsonData);
					url = "address/1234/delAddress";// 删除
				}

			}

			ConnectUtil.postRequest(this, url, rparams, new AddressTask(this,
					witch, msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 当是进行删除操作时
	 * 
	 */
	public void initDel(JSONObject data) throws JSONException {
		// On success the row at del is removed at once, then onResume requests the list again so
		// the rows match the server.
		if (String.valueOf(data.get("state")).equals("0")) {
			this.data.remove(del);
			adapter.notifyDataSetChanged();
			onResume();// 确保刷新数据
			T.showShort(getApplicationContext(),
					getString(R.string.address_delete_success));
		} else {
			T.showShort(getApplicationContext(),
					getString(R.string.address_delete_fail));
		}

	}

	/**
	 * 当更改时，重新查询，保证都是最新数据
	 * 
	 * @param data
	 */
	public void initChange(JSONObject data) throws JSONException {
		// 重新刷新数据,为确保数据完整
		hpptPost(1, null, getString(R.string.refreshing));
	}

	private void initAdd(JSONObject data) throws JSONException {

		// 获取所有地址的列表
		JSONArray jsArr = data.getJSONArray("addressList");
		initAddress(jsArr);

	}

	/**
	 * 针对每个地址的时别处理
	 * 
	 * @param jsArr
	 */
	public void initAddress(JSONArray jsArr) {
		// 放置所有的地址
		if (this.data == null) {
			this.data = BasicTool.jsonArrToList(jsArr.toString());
		} else {
			this.data.clear();
			this.data.addAll(BasicTool.jsonArrToList(jsArr.toString()));
		}

		// The adapter is created once; later responses only refill data and bind it to the
		// ListView again.
		if (adapter == null) {

			// 地址列表的适配器
			adapter = new CommAdapter<String>(this, this.data,
					R.layout.item_address) {

				@Override
				public void convert(CommViewHolder holder,
						final Map<String, Object> item) {

					final TextView addrsTV = (TextView) holder
							.getView(R.id.addrs_item_addrs);

					holder.setText(R.id.addrs_item_name,
							String.valueOf(item.get("deliveryName")));
					holder.setText(R.id.addrs_item_phone,
							String.valueOf(item.get("deliveryPhone")));

					// The four parts are joined with no separator, and a missing key shows as
					// "null" through String.valueOf.
					addrsTV.setText(String.valueOf(item.get("deliveryProv"))
							+ String.valueOf(item.get("deliveryCity"))
							+ String.valueOf(item.get("deliveryArea"))
							+ String.valueOf(item.get("deliveryAddr")));

					ImageView editBtn = (ImageView) holder
							.getView(R.id.addrs_item_btn_edit);
					final ImageView delBtn = (ImageView) holder
							.getView(R.id.addrs_item_btn_del);
					TextView tvDefault = (TextView) holder
							.getView(R.id.addrs_item_default);

					String isdefault = String.valueOf(item.get("isDefault"));
					LinearLayout layout = (LinearLayout) addrsTV.getParent();

					// Compared as a string, so both the server's "1" and the Integer 1 set below
					// mark the default; that row gets the selected background, the default label
					// and no delete button.
					if (isdefault.equals("1")) {

						index = holder.getPosition();
						layout.setBackgroundResource(R.drawable.addr_bg_sel_img);
						editBtn.setVisibility(View.VISIBLE);
						delBtn.setVisibility(View.GONE);
						tvDefault.setVisibility(View.VISIBLE);

					} else {
						layout.setBackgroundResource(R.drawable.addr_bg_unsel_img);
						editBtn.setVisibility(View.VISIBLE);
						delBtn.setVisibility(View.VISIBLE);
						tvDefault.setVisibility(View.GONE);
					}

					try {
						// The item is passed to the editor as JSON, which AddressEditActivity
						// parses back into its form.
						initEdit(editBtn, BasicTool.mapToJsonObj(item)
								.toString());
						// Rows are reused, so the edit and delete listeners are bound again on
						// every bind with this row's id and position.
						initDel(delBtn, String.valueOf(item.get("id")),
								holder.getPosition());
					} catch (Exception e) {

						e.printStackTrace();
					}

				}

			};

		}
		initListView();
	}

	private void initListView() {
		ListView listView = (ListView) findViewById(R.id.addr_manager_listview);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					final int position, long id) {

				@SuppressWarnings("unchecked")
				final Map<String, Object> item = (Map<String, Object>) parent
						.getItemAtPosition(position);

				// Tapping the current default does nothing; any other row asks whether to make it
				// the default.
				if (!String.valueOf(item.get("isDefault")).equals("1")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AddrsListActivity.this);
					builder.setTitle(getString(R.string.warm_hint));
					builder.setMessage(getString(R.string.address_hint));
					builder.setNegativeButton(
							getString(R.string.button_cancel), null);
					builder.setNeutralButton(getString(R.string.modify),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// The request is sent, and the local list is updated below
									// without waiting; initChange then reloads it from the server.
									hpptPost(3,
											String.valueOf(item.get("id")), "");

									change = position;

									if (type != null
											&& type.equals("checkOrder")) {
										try {
											Intent i = new Intent();
											i.putExtra("address", BasicTool
													.mapToJsonObj(item)
													.toString());
											// From the order check, the chosen address goes back
											// with result code 200 and the screen closes.
											setResult(200, i);
											finish();

										} catch (Exception e) {

											e.printStackTrace();
										}

									}

									if (data != null && adapter != null) {

										// Clears every flag and then sets the tapped row, so
										// exactly one row shows as default after the refresh.
										for (int i = 0; i < data.size(); i++) {
											data.get(i).put("isDefault", 0);
										}

										data.get(position).put("isDefault", 1);

										// 刷新数据，让修改的默认地址显示
										adapter.notifyDataSetChanged();

									}

								}
							});

					builder.show();

				}

			}
		});
	}

	/**
	 * 跳转至编辑界面
	 * 
	 * @param edit
	 * @param jSONObString
	 */
	private void initEdit(ImageView edit, final String jSONObString) {
		edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddrsListActivity.this,
						AddressEditActivity.class);
				// AddressEditActivity reads these two extras to open in edit mode with this
				// address filled in.
				intent.putExtra("witch", "Edit");
				intent.putExtra("jSONObString", jSONObString);
				startActivity(intent);

			}
		});
	}

	/**
	 * 地址删除
	 * 
	 * @param del_btn
	 */
	private void initDel(ImageView del_btn, final String caid, final int p) {

		del_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						hpptPost(4, caid, getString(R.string.loading_tip));
						index = 0;
					}
				};

				new CusDialog(AddrsListActivity.this, yesListener, null)
						.showConfimDialog(getString(R.string.warm_hint),
								getString(R.string.del_msg),
								getString(R.string.button_yes),
								getString(R.string.button_no));
				// Set when the button is tapped, before the user confirms, so the delete response
				// removes this position.
				del = p;

			}

		});

	}

	private void initTitle() {
		ImageView backBtn = (ImageView) findViewById(R.id.iv_title_left_back);
		TextView titleTV = (TextView) findViewById(R.id.tv_title_content_text);
		ImageView addBtn = (ImageView) findViewById(R.id.iv_title_right_add);
		backBtn.setVisibility(View.VISIBLE);
		titleTV.setVisibility(View.VISIBLE);
		addBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		titleTV.setText(getString(R.string.address_address_list));// 地址设置
	}

	/**
	 * 返回，新增
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_title_left_back:

			// The list is attached before finishing so the caller receives it.
			setResult();
			finish();
			break;
		case R.id.iv_title_right_add:

			intent = new Intent(this, AddressEditActivity.class);
			intent.putExtra("witch", "Add");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Also attaches the list on destroy, so exits that skip the back button still set a
		// result.
		setResult();
		super.onDestroy();
	}

	/**
	 * 注意：在修改后返回时，已经传回
	 */
	private void setResult() {

		// Serializes data, which is null before the first load; if serialization throws, no result
		// is set.
		Intent intent = new Intent();
		try {
			intent.putExtra("data", BasicTool.listToJsonString(data));

			setResult(BaseReqCode.ADDRESS_CODE, intent);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Attaches the result, then lets the default handling close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断显示内容
	 */
	private class AddressTask extends AsyncCallBack {
		private int witch;
		private String msg;

		public AddressTask(Context context, int witch, String msg) {
			super(context);
			this.witch = witch;
			this.msg = msg;
		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {

			try {
				JSONObject dataJSObject = result.getJSONObject("data");

				if (witch == 1) {
					initAdd(dataJSObject);
				} else if (witch == 3) {
					initChange(dataJSObject);
				} else if (witch == 4) {

					initDel(dataJSObject);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

}
