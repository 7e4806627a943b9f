/*
 * Lets the member pick a province, city and county from server lists and save them with a street
 * address. One endpoint serves all three levels: sign 1 loads the provinces, and signs 2 and 3
 * load the children of a chosen id. AddressEditTask appends each reply to provinceData, cityData
 * or countyData according to that same number. Picking a level in getData stores its id, clears
 * the lower lists and labels and fetches the next level, so each list stays empty until its reply
 * arrives. Submitting checks the four fields in order, posts the ids, names and address as sign 4,
 * and closes the screen when the server state is "0".
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 *
 * 省市联动地址选择功能
 */
public class AddressActivity extends  Activity{


    private LinearLayout addrLayout;
    private TextView tvProvinceName;
    private TextView tvCityName;
    private TextView tvAreaName;
    private EditText etAddress;

    /**
     * Each list holds one map per area as returned by BasicTool.jsonArrToList; showMyDialog reads
     * its "areaName" and getData reads its "id".
     */
    private List<Map<String,Object>> provinceData;
    private List<Map<String,Object>> cityData;
    private List<Map<String,Object>> countyData;

    //编辑给服务端的细节数据
    private String provinceId;
    private String cityId;
    private String areaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除顶部的横条
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        BaseMainApp.getInstance().addActivity(this);

        setContentView(R.layout.layout_modify_account_info);
        init();
    }

    private void init() {

        ImageView backBtn = (ImageView)this.findViewById(R.id.iv_title_left_back);
        TextView  titleTV = (TextView) this.findViewById(R.id.tv_title_content_text);
        addrLayout = (LinearLayout)this.findViewById(R.id.modify_info_address);
        addrLayout.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.account_info_modify_addr);

        backBtn.setVisibility(View.VISIBLE);
        titleTV.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressActivity.this.finish();
            }
        });

        initView();
        initData();
        // The province list loads at once with an empty loading message; tapping the picker before
        // the reply arrives shows the no-location toast instead of a dialog.
        httpPost(1,"","");// 加载全部省份

        if(BasicTool.isNotEmpty(provinceId)){
            httpPost(2,provinceId,"");
        }

        if(BasicTool.isNotEmpty(cityId)){
            httpPost(3,cityId,"");
        }

    }

    private void initData() {
        provinceData = new ArrayList<Map<String, Object>>();
        cityData = new ArrayList<Map<String, Object>>();
        countyData = new ArrayList<Map<String, Object>>();
    }

    private void httpPost(int sign, String id, String msg) {

        RequestParams params = new RequestParams();
        JSONObject jo = new JSONObject();
        try {
            String url = "";
            // Signs 1 to 3 share the area-list endpoint: sign 1 asks by level 2, while signs 2 and
            // 3 ask by parent id. Only the callback's flag tells which list the reply fills.
            if( sign == 1 ||  sign == 2 ||  sign == 3) {
                if (sign == 1) {
                    jo.put("level", 2);
                } else if (sign == 2 || sign == 3) {
                    jo.put("pid", id);
                }
                params.put("param", jo);
                url = "common/1234/area/list";
            }

            // Sign 4 sends both the stored ids and the labels' text; the ids are only set by picks
            // in getData.
            if(sign == 4)//编辑地址提交
            {
                jo.put("provinceId",provinceId);
                jo.put("cityId",cityId);
                jo.put("areaId",areaId);
                jo.put("province",tvProvinceName.getText().toString());
                jo.put("city",tvCityName.getText().toString());
                jo.put("area",tvAreaName.getText().toString());
                jo.put("address",etAddress.getText().toString());
                jo.put("mid",BaseMainApp.getInstance().mid);
                params.put("param", jo);
                url = "member/1234/memberBasicUpdate";

            }
            // Lookups pass msg as "", and submission passes the submitting text, which
            // getLoadingMsg returns for the loading display.
            ConnectUtil.postRequest(this, url, params, new AddressActivity.AddressEditTask(this,sign,msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class AddressEditTask extends AsyncCallBack
    {
        private String msg;
        private int flag;

        public AddressEditTask(Context context,int flag, String msg) {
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
                JSONObject jsonObject = result.getJSONObject("data");
                // Replies are appended, so getData clears the city and county lists before asking
                // for new ones; provinceData is filled only by the request from init.
                if(flag ==1 ){
                    JSONArray array = jsonObject.getJSONArray("result");
                    provinceData.addAll(BasicTool.jsonArrToList(array.toString()));

                }else if(flag == 2){
                    JSONArray array = jsonObject.getJSONArray("result");
                    cityData.addAll(BasicTool.jsonArrToList(array.toString()));

                }else  if(flag ==3 ){
                    JSONArray array = jsonObject.getJSONArray("result");
                    countyData.addAll(BasicTool.jsonArrToList(array.toString()));

                }else  if(flag ==4 ){
                    String state = jsonObject.getString("state");
                    // State "0" closes the screen, "1" shows the server's message, and any other
                    // state does nothing.
                    if(state.equals("0")) {
                        AddressActivity.this.finish();
                    }else if(state.equals("1")){
                        T.showShort(AddressActivity.this,jsonObject.getString("message"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private  void  initView(){

        etAddress = (EditText) this.findViewById(R.id.address_edit_addr);
        tvProvinceName = (TextView) this.findViewById(R.id.address_edit_province);
        tvCityName = (TextView) this.findViewById(R.id.address_edit_city);
        tvAreaName = (TextView) this.findViewById(R.id.address_edit_area);
        // The shared layout's android:onClick names are ModifyAccountInfo's, so the selectors and
        // the save button are handed to this screen's own handlers here.
        View.OnClickListener handler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares by identity against the three label views; any other view wired to this
                // handler, here only the save button, submits.
                if (v == tvProvinceName) {
                    provinceHandler(v);
                } else if (v == tvCityName) {
                    cityHandler(v);
                } else if (v == tvAreaName) {
                    areaHandler(v);
                } else {
                    submitAddress(v);
                }
            }
        };
        tvProvinceName.setOnClickListener(handler);
        tvCityName.setOnClickListener(handler);
        tvAreaName.setOnClickListener(handler);
        this.findViewById(R.id.address_edit_submit).setOnClickListener(handler);
    }

    private void showMyDialog(List<Map<String, Object>> dataList,String typeId)
    {
        int len = dataList.size();

        // An empty list means the level has not loaded yet or has no entries, and a toast is shown
        // in place of the dialog.
        if(len==0) {
            T.showShort(getApplicationContext(),getString(R.string.address_location_null));
            return;
        }else {

            String[] arrays = new String[len];
            for (int i = 0; i < len; i++) {
                Map<String, Object> mapVal = dataList.get(i);
                // Labels are taken from each map's areaName in list order, so the dialog index
                // "which" maps straight back to the same entry in dataList.
                arrays[i] = (String) mapVal.get("areaName");
            }

            //操作区域选择
            if(typeId.equals("province")){
                getData(dataList,typeId,arrays,tvProvinceName);
            }else if(typeId.equals("city")){
                getData(dataList,typeId,arrays,tvCityName);
            }else if(typeId.equals("county")){
                getData(dataList,typeId,arrays,tvAreaName);
            }
        }

    }

    private void getData(final List<Map<String, Object>> dataList, final String typeId, String[] arrays, final TextView view) {

        // -1 means no item starts checked; a tap both applies the choice and closes the dialog.
        new AlertDialog.Builder(this).setTitle(getString(R.string.address_edit_choose)).setSingleChoiceItems(arrays, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // String.valueOf turns a numeric or string id into the text later sent as pid; a
                // missing id becomes "null".
                String id = String.valueOf(dataList.get(which).get("id"));
                view.setText((String)dataList.get(which).get("areaName"));

                if(typeId.equals("province"))
                {
                    provinceId = id;

                    // A new province empties the lower levels' lists and labels before the city
                    // request goes out, so the county picker stays empty until a city is chosen.
                    cityData.clear();
                    countyData.clear();

                    tvCityName.setText("");
                    tvAreaName.setText("");

                    httpPost(2,id,"");
                    etAddress.setText("");

                }else if(typeId.equals("city"))
                {
                    // A new city clears only the county list and label; the chosen province is
                    // kept.
                    cityId = id;
                    countyData.clear();
                    httpPost(3,id,"");

                    tvAreaName.setText("");
                    etAddress.setText("");
                }else if(typeId.equals("county"))
                {
                    areaId = id;
                    // A pick at any level also empties the street-address field, so the address
                    // has to be typed again after any change above it.
                    etAddress.setText("");
                }
                dialog.dismiss();
            }
        }).show();
    }

    public void  provinceHandler(View view){
        showMyDialog(provinceData,"province");
    }

    public  void  cityHandler(View view){
        showMyDialog(cityData,"city");
    }

    public  void  areaHandler(View view){
        showMyDialog(countyData,"county");
    }

    public void  submitAddress(View view){
        initSubmitData();
    }

    private void initSubmitData() {
      // The checks use the labels' text, not the stored ids, in the order province, city, area,
      // street; the first empty field shows its toast and nothing is sent.
      if(!BasicTool.isNotEmpty(tvProvinceName.getText().toString())){
          Toast.makeText(this,getString(R.string.address_edit_province),2000).show();
      }else if(!BasicTool.isNotEmpty(tvCityName.getText().toString())){
          Toast.makeText(this,getString(R.string.address_edit_city),2000).show();
      }else if(!BasicTool.isNotEmpty(tvAreaName.getText().toString())){
          Toast.makeText(this,getString(R.string.address_edit_area),2000).show();
      }else if(!BasicTool.isNotEmpty(etAddress.getText().toString())){
          Toast.makeText(this,getString(R.string.address_detail_null),2000).show();
      }else {
          // Sign 4 does not read id, so null is passed.
          httpPost(4,null,getString(R.string.toast_input_submit));
      }

    }

    public void  backHandler(View view){
        finish();
    }
}
