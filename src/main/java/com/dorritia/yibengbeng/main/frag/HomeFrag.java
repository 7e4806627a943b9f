/*
 * Builds the home tab: a rotating ad banner, two grids of product categories, one latest-news
 * headline and shortcut buttons to other screens. onCreateView inflates the layout and initView
 * wires the widgets, then sends three POST requests with tags 1, 2 and 3. AsyncRequest sends each
 * JSON reply to the handler for its tag: tag 1 fills the banner, tag 2 fills the grids and tag 3
 * fills the headline. articId is filled from the news reply and read when the headline is tapped.
 * The banner's auto-scroll timer starts once the ads are bound and is stopped in onDestroy.
 */
package com.dorritia.yibengbeng.main.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.adapter.ViewPageAdapter;
import com.dorritia.yibengbeng.base.BaseApplication;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.common.ComParamsSet;
import com.dorritia.yibengbeng.common.ViewPageDataHandler;
import com.dorritia.yibengbeng.common.cusview.MyGridView;
import com.dorritia.yibengbeng.common.listener.ViewPageDotsListener;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.main.ClassifyActivity;
import com.dorritia.yibengbeng.main.ConsultationDetailActivity;
import com.dorritia.yibengbeng.main.ConsultationListActivity;
import com.dorritia.yibengbeng.main.CustomDemandActivity;
import com.dorritia.yibengbeng.main.ProductListActivity;
import com.dorritia.yibengbeng.main.SupplierListActivity;
import com.dorritia.yibengbeng.main.user.AccountCapitalActivity;
import com.dorritia.yibengbeng.main.user.MyCollectionActivity;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFrag extends Fragment implements View.OnClickListener{

    private TextView tvClass,tvSearch,tvCollection,tvDemand,tvCredit,tvSupplier, tvIndustryContent,tvIndustryMore;
    /**
     * Id of the first news entry, set by initConsultationInfo; it stays null until that reply
     * arrives with at least one entry, and onClick passes it on as it is.
     */
    private String articId;
    private ViewPager viewPager;
    private MyGridView gridView1, gridView2;
    /**
     * Created only when the ad reply holds at least one ad, so it can still be null in onDestroy.
     */
    private ViewPageDotsListener pageDotsListener = null;
    private List<View> imageViews = null;
    private List<ImageView> dots = null;
    /**
     * Kept for the grid adapters, which inflate every cell through it long after initView has
     * returned.
     */
    private LayoutInflater inflater;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root must be stored before initView runs, because every widget lookup there goes
        // through this field.
        view = inflater.inflate(R.layout.frag_home, container, false);
        initView();
        return view;
    }
    
    /**
     * @title initView
     * @descriptor init all View of this class
     */
    private void initView(){
        this.inflater = LayoutInflater.from(this.getActivity());
        tvClass = (TextView) view.findViewById(R.id.tv_home_class);
        tvSearch = (TextView) view.findViewById(R.id.tv_home_search);
        tvClass.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.viewPagerMain);
        ComParamsSet.setVpBorderHeight(getActivity(), (RelativeLayout) view.findViewById(R.id.frag_main_border));

        // 首页功能
        tvDemand = (TextView) view.findViewById(R.id.tv_home_demand);
        tvCollection = (TextView) view.findViewById(R.id.tv_home_collection);
        tvCredit = (TextView) view.findViewById(R.id.tv_home_credit_line);
        tvSupplier = (TextView) view.findViewById(R.id.tv_home_suppliers);
        tvDemand.setOnClickListener(this);
        tvCollection.setOnClickListener(this);
        tvSupplier.setOnClickListener(this);
        tvCredit.setOnClickListener(this);

        tvIndustryContent = (TextView) view.findViewById(R.id.tv_home_industry_content);
        tvIndustryMore = (TextView) view.findViewById(R.id.tv_home_industry_more);
        tvIndustryMore.setOnClickListener(this);
        tvIndustryContent.setOnClickListener(this);
        
        // 分类列表
        gridView1 = (MyGridView) view.findViewById(R.id.gridview_home1);
        gridView2 = (MyGridView) view.findViewById(R.id.gridview_home2);
        // Each reply is routed by its own tag and touches only its own widgets, so the three
        // requests do not depend on each other or on the order in which they come back.
        httpPost(1, getString(R.string.loading));
        httpPost(2, getString(R.string.loading));
        httpPost(3, "");
    }
    
    /**
     * Picks the relative URL and body for a request tag and posts it; msg is handed to the
     * callback together with the tag.
     */
    private void httpPost(int tag , String msg){
        String relativeUrl="";
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        // Tags 1 and 2 send the app-wide bid; tag 3 sends an empty object. Only tags 1 to 3 are
        // used by initView.
        if(tag == 1){
            try {
                relativeUrl = "indexAd/1234/getindexAd";
                object.put("bid", BaseMainApp.getInstance().bid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(tag == 2){  // 分类列表
            try {
                relativeUrl = "productclass/1234/getProductClass";
                object.put("bid", BaseMainApp.getInstance().bid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(tag == 3) {    //资讯
            relativeUrl = "news/1234/newslist";
        }
        
        // The JSON body always travels under the single form field "param", even when it is empty.
        params.put("param", object);
        ConnectUtil.postRequest(getActivity(), relativeUrl, params, new AsyncRequest(getActivity(), tag , msg));
    }
    
    // 首页请求回调
    private class AsyncRequest extends AsyncCallBack{
        int tag;
        String msg;
        public AsyncRequest(Context context, int tag , String msg) {
            super(context);
            this.tag = tag;
            this.msg = msg;
        }

        @Override
        protected void resultCallBack(JSONObject result) {
            // The base handling runs before this class reads the reply.
            super.resultCallBack(result);
            try {
                // Every tag needs a "data" object; if it or any later key is missing, the
                // JSONException is caught and that section of the screen keeps its layout
                // defaults.
                JSONObject data = result.getJSONObject("data");
                if(tag == 1){
                    advDataHandler(data);
                }else if(tag == 2){
                    // Only the "classListOne" array is passed on; the second-level names are read
                    // later from each entry's "classListTwo".
                    JSONArray oneArray = data.getJSONArray("classListOne");
                    initClassifyList(oneArray);
                }else if(tag == 3){
                    initConsultationInfo(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()){
        case R.id.tv_home_demand: //我的需求
            intent = new Intent(getActivity(), CustomDemandActivity.class);
            startActivity(intent);
            break;
        case R.id.tv_home_collection:
            // 我的收藏
            intent = new Intent(getActivity(), MyCollectionActivity.class);
            startActivity(intent);
            break;
        case R.id.tv_home_credit_line:
            // 帐户资金
            intent = new Intent(getActivity(), AccountCapitalActivity.class);
            startActivity(intent);
            break;
        case R.id.tv_home_suppliers:
            intent = new Intent(getActivity(), SupplierListActivity.class);
            startActivity(intent);
            break;
        case R.id.tv_home_industry_content:
            intent = new Intent(getActivity(), ConsultationDetailActivity.class);
            intent.putExtra("articId", articId);
            startActivity(intent);
            break;
        case R.id.tv_home_industry_more:
            intent = new Intent(getActivity(), ConsultationListActivity.class);
            startActivity(intent);
            break;
        case R.id.tv_home_class: //主界面分类按钮
            intent = new Intent(this.getActivity(), ClassifyActivity.class);
            this.startActivity(intent);
            break;
        case R.id.tv_home_search: //跳转到搜索页
            intent = new Intent(this.getActivity(), ProductListActivity.class);
            this.startActivity(intent);
            break;
        }
    }
    
    /**
     * @title initConsultationInfo
     * @param data
     * @throws JSONException
     * @descriptor handle consultation info
     */
    public void initConsultationInfo(JSONObject data) throws JSONException {
        // Only the first entry of newsList.dataList is used; it gives both the headline text and
        // the id the detail screen opens with.
        JSONArray array = data.getJSONObject("newsList").getJSONArray("dataList");
        // With an empty list, articId and the headline keep their earlier values.
        if(array.length() != 0){
            JSONObject object = array.getJSONObject(0);
            articId = object.getString("dataId");
            tvIndustryContent.setText(object.getString("articleName"));
        }
    }

    /**
     * @title initClassifyList
     * @descriptor init classification list both GridView and its adapter
     */
    public void initClassifyList( JSONArray oneArray) {
        // This one list feeds both grids and both click listeners; gridView1 shows indexes 0 and
        // 1, gridView2 shows index 2 onward.
        final List<Map<String, Object>> list = BasicTool.jsonArrToList(oneArray.toString());
        
        //设置gridview，划分一二级标题
        gridView1.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Map<String, Object> map = list.get(position);
                View view = inflater.inflate(R.layout.item_home_type1, parent, false);
                // The colour cycles through the eight entries of colorList by list index, e.g.
                // position 1 takes the second colour.
                view.setBackgroundColor(getResources().getColor(colorList[position%colorList.length]));
                TextView tvName = (TextView) view.findViewById(R.id.item_home_type1_name);
                ImageView ivIco = (ImageView) view.findViewById(R.id.item_home_type1_ico);
                ComParamsSet.setHomeClassifyHeight(getActivity(), ivIco);
                String classifyName = String.valueOf(map.get("name"));
                tvName.setText(classifyName);
                BaseApplication.imageLoader.displayImage(String.valueOf(map.get("imgUrl")), ivIco, BaseApplication.options);
                
                // 二级分类
                TextView tvSubTitle = (TextView) view.findViewById(R.id.item_home_type1_subtitle);
                // Names are joined with "、" and no separator follows the last one, e.g. [A, B, C]
                // gives "A、B、C".
                StringBuffer listTwoName = new StringBuffer();
                try {
                    String classListTwo = String.valueOf(map.get("classListTwo"));
                    JSONArray array = new JSONArray(classListTwo);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (i == (array.length() - 1)) {
                            listTwoName.append(obj.getString("name"));
                        } else {
                            listTwoName.append(obj.getString("name") + "、");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tvSubTitle.setText(listTwoName.toString());
                return view;
            }
            @Override
            public long getItemId(int position) {
                return position;
            }
            @Override
            public Object getItem(int position) {
                return list.get(position);
            }
            @Override
            public int getCount() {
                // At most 2 cells: the first two entries of list go to gridView1 and the rest to
                // gridView2.
                return Math.min(2, list.size());
            }
        });
        gridView2.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cell 0 of this grid is list index 2; a list of 5 entries gives cells 0 to 2
                // showing indexes 2 to 4.
                Map<String, Object> map = list.get(position+2);
                View view = inflater.inflate(R.layout.item_home_type2, parent, false);
                // The +2 keeps the colour sequence going from the first grid, e.g. cell 6 is index
                // 8 and 8 % 8 gives the first colour again.
                view.setBackgroundColor(getResources().getColor(colorList[(position+2)%colorList.length]));
                TextView tvName = (TextView) view.findViewById(R.id.item_home_type2_name);
                ImageView ivIco = (ImageView) view.findViewById(R.id.item_home_type2_ico);
                String classifyName = String.valueOf(map.get("name"));
                tvName.setText(classifyName);
                BaseApplication.imageLoader.displayImage(String.valueOf(map.get("imgUrl")), ivIco, BaseApplication.options);
                // The category id is attached to the cell, though the click listener reads it from
                // the list instead.
                view.setTag(map.get("id"));
                return view;
            }
            @Override
            public long getItemId(int position) {
                return position;
            }
            @Override
            public Object getItem(int position) {
                // Same +2 offset as getView and the click listener, so it is the entry the cell
                // shows.
                return list.get(position+2);
            }
            @Override
            public int getCount() {
                // Counts the entries after the first two; paired with the position+2 offsets in
                // getView and in the click listener.
                return Math.max(0, list.size()-2);
            }
        });
        // Opens the product list filtered by the tapped category, passing its name as "value" and
        // its id as "classId".
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                Intent intent = new Intent(getActivity(), ProductListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("value", String.valueOf(list.get(position).get("name")));
                bundle.putString("classId", String.valueOf(list.get(position).get("id")));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        
        // Same as the first grid, but with the +2 offset so the tapped cell maps back to the right
        // list entry.
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                Intent intent = new Intent(getActivity(), ProductListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("value", String.valueOf(list.get(position+2).get("name")));
                bundle.putString("classId", String.valueOf(list.get(position+2).get("id")));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Eight background colours; the grids pick one by list index modulo the array length.
     */
    private int[] colorList = new int[] { R.color.home_classify_color1, R.color.home_classify_color2,
            R.color.home_classify_color3, R.color.home_classify_color4, R.color.home_classify_color5,
            R.color.home_classify_color6, R.color.home_classify_color7, R.color.home_classify_color8 };

    /**
     * @title advDataHandler
     * @param retObj
     * @descriptor 处理页面数据,转变成图片现实
     */
    @SuppressWarnings("deprecation")
    private void advDataHandler(JSONObject retObj) {
        // Builds the banner pages and indicator dots from "dataList1" and starts auto-scrolling;
        // nothing is bound when the list is empty.
        JSONArray advArray = null;
        try {
            advArray = retObj.getJSONArray("dataList1"); // 获取广告列表
            int len = advArray.length();
            if (len >= 1) {
                //绑定dot
                LinearLayout pointLinear = (LinearLayout) view.findViewById(R.id.frag_main_dot_border_main);
                // Dots are added into pointLinear, the dot row found in the fragment layout.
                ViewPageDataHandler vpDataHandler = new ViewPageDataHandler(this.getActivity(), pointLinear);
                // One page view and one dot are made per ad, so the pages and dots have the same
                // count.
                imageViews = vpDataHandler.getImgList(advArray, len);
                dots =  vpDataHandler.getDots(len);
                viewPager.setAdapter(new ViewPageAdapter(imageViews));// 设置填充ViewPager页面的适配器
                pageDotsListener = new ViewPageDotsListener(dots,viewPager,null,null);
                viewPager.setOnPageChangeListener(pageDotsListener);// 设置一个监听器，当ViewPager中的页面改变时调用
                
                //无限轮播关键代码
                if (dots.size() > 1) {
                    // Starts at dots.size() * 5 - 1, e.g. 3 ads give item 14; with a single ad
                    // this is skipped and the pager stays at item 0.
                    viewPager.setCurrentItem(dots.size() * 5-1);
                }
                
                // Started only after the adapter and page listener are in place; timeStop in
                // onDestroy ends it.
                pageDotsListener.timeStart();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The auto-scroll timer runs on its own thread until it is stopped.
        if (pageDotsListener != null) {
            pageDotsListener.timeStop();
        }
    }

}
