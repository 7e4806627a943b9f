/*
 * Shows a pull-to-refresh list of the member's demands for one product type, 0 for standard or 1
 * for custom, fetched ten at a time from "demand/1234/getdemandList". Each request sends
 * pageIndex, and the reply either appends the returned rows or first clears the shared list, for
 * page 0 or an empty result. It then enables pull-up only while more pages remain. Pull-down and
 * onResume reset pageIndex to 0, pull-up increments it, and isFreshing tells the reply whether to
 * close the refresh animation.
 */
package com.dorritia.yibengbeng.main.frag;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.adapter.CommAdapter;
import com.dorritia.yibengbeng.adapter.holder.CommViewHolder;
import com.dorritia.yibengbeng.base.BaseApplication;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.common.pullableView.PullToRefreshLayout;
import com.dorritia.yibengbeng.common.pullableView.PullableListView;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.main.user.DemandDetailActivity;
import com.dorritia.yibengbeng.util.Arith;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @PackageName:com.dorritia.yibengbeng.main.frag
 */
public class DemandStatusFrag extends Fragment implements PullToRefreshLayout.OnRefreshListener ,AdapterView.OnItemClickListener{

    private View view;
    /**
     * Set in the constructor and again from getActivity() in initView, so it is the attached
     * activity once the view exists.
     */
    private Activity activity;
    private PullableListView listView;
    private PullToRefreshLayout layout;
    private CommAdapter<String> adapter;
    /**
     * Shared by the adapter and onItemClick, so positions in the view match positions here. It is
     * created by the first reply that has rows.
     */
    private List<Map<String,Object>> list;
    /**
     * Zero-based page number sent to the server.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * True while a pull gesture waits for its reply; refreshFinish is called only then.
     */
    private boolean isFreshing = false;
    private int type;//0:标准产品；1：定制产品

    public DemandStatusFrag(){
    }

    /**
     * The type is kept in the arguments too, so that a fragment the system rebuilds through the
     * empty constructor queries the same type; the activity then comes from getActivity().
     */
    public DemandStatusFrag(Activity activity,int type){
        this.activity = activity;
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type",type);
        setArguments(args);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState){
        view = inflater.inflate(R.layout.frag_demand_status,container,false);
        initView();
        return view;
    }

    private void initView(){
        activity = getActivity();
        // Read from the arguments rather than the field so it survives recreation; this needs the
        // arguments set by the two-argument constructor.
        type = getArguments().getInt("type");
        layout = (PullToRefreshLayout) view.findViewById(R.id.pullDemandListLayout);
        listView = (PullableListView) view.findViewById(R.id.pullDemandListView);
        layout.setOnRefreshListener(this,false);
        listView.setOnItemClickListener(this);
        listView.setPullUp(false);
        listView.setPullDown(true);
        // onResume follows onCreateView and also requests page 0. Each page-0 reply clears the
        // list before adding, so rows are not doubled.
        httpPost(1,getString(R.string.loading),type);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads from page 0, so that returning from the detail screen shows changes.
        pageIndex = 0;
        httpPost(1,getString(R.string.loading),type);
    }
    /**
     * isSuc carries the product type and is sent as a string. Every caller here passes tag 1.
     */
    private void httpPost(int tag,String msg,int isSuc){
        String relativeUrl = "";
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try{
            relativeUrl = "demand/1234/getdemandList";
            object.put("mid",BaseMainApp.getInstance().mid);
            object.put("bid",BaseMainApp.getInstance().bid);
            object.put("currency",BaseMainApp.getInstance().currency);
            object.put("pageIndex",pageIndex);
            object.put("pageSize",pageSize);
            object.put("isSuc",isSuc + "");//0:标准产品；1：定制产品
        }catch(JSONException e){
            e.printStackTrace();
        }
        params.put("param",object);
        // The activity field is used for the request and getActivity() for the callback's context.
        ConnectUtil.postRequest(activity,relativeUrl,params,new AsyncRequst(getActivity(),tag,msg));
    }

    private class AsyncRequst extends AsyncCallBack{
        private int tag;
        private String msg;
        public AsyncRequst(Context context,int tag,String msg){
            super(context);
            this.tag = tag;
            this.msg = msg;
        }

        @Override
        protected void resultCallBack(JSONObject result){
            super.resultCallBack(result);
            try {
                JSONObject data = result.getJSONObject("data");
                initListData(data);
                // Success closes the refresh with 0 and a JSON error with 1. Requests not started
                // by a pull leave the layout untouched.
                if(isFreshing){
                    isFreshing = false;
                    layout.refreshFinish(0);
                }
            }catch(JSONException e){
                e.printStackTrace();
                if(isFreshing){
                    isFreshing = false;
                    layout.refreshFinish(1);
                }
            }
        }

        @Override
        public String getLoadingMsg(){
            return msg;
        }

    }

    private void initListData(JSONObject data)throws JSONException{
        // Both keys must exist, or the reply goes to the JSON error path.
        int rowCount = data.getInt("rowCount");
        JSONArray array = data.getJSONArray("demandList");
        // With no rows and no list yet, nothing is built, so the adapter stays unset and pull-up
        // keeps its previous state.
        if(rowCount < 1 && list == null){
            return;
        }else if(((rowCount < 1 && list != null) || pageIndex < 1) && list != null){
            list.clear();
        }
        initListView(array);
        showPage(rowCount);
    }

    private void showPage(int rowCount){
        // Highest zero-based page index, ceil(rowCount / pageSize - 1). For rowCount 25, 2.5 - 1 =
        // 1.5 rounds up to 2, so pull-up stays on at pages 0 and 1 and turns off at page 2. For
        // rowCount 20 it gives 1.
        int totalPage = (int) Math.ceil(Double.valueOf(Arith.div(rowCount + "",pageSize + "")) - 1);
        if(totalPage > pageIndex){
            listView.setPullUp(true);
        }else{
            listView.setPullUp(false);
        }
    }
    /**
     * 显示列表
     * @param array
     */
    private void initListView(JSONArray array){
        // The first call keeps the converted list itself. Later calls add to that same instance,
        // so the adapter, given it once, sees the new rows.
        if(list == null){
            list = BasicTool.jsonArrToList(array.toString());
        }else{
            list.addAll(BasicTool.jsonArrToList(array.toString()));
        }
        if(adapter == null){
            adapter = new CommAdapter<String>(activity,list,R.layout.item_demand_list){
                @Override
                public void convert(final CommViewHolder holder,Map<String,Object> item){
                    TextView tvTime = holder.getView(R.id.item_demand_time);
                    TextView tvStatus = holder.getView(R.id.item_demand_status);
                    TextView tvName = holder.getView(R.id.item_demand_name);
                    TextView tvNumber = holder.getView(R.id.item_demand_number);
                    TextView tvDescribe = holder.getView(R.id.item_demand_describe);
                    TextView tvPrice = holder.getView(R.id.item_demand_price);
                    TextView tvDelet = holder.getView(R.id.item_demand_delete);
                    TextView tvCheck = holder.getView(R.id.item_demand_check);
                    ImageView imageIcon = holder.getView(R.id.item_demand_ico);

                    // Every row must hold these keys, since toString() is called on each value.
                    tvTime.setText(item.get("createTime").toString());
                    String price = BaseMainApp.getInstance().currencyPre + " " + Arith.get2Decimal(item.get("price").toString());
                    tvPrice.setText(Html.fromHtml(BasicTool.setPriceAndUnit(getString(R.string.demand_detail_price),price,1)));
                    tvNumber.setText("X " + BasicTool.setNumberSymbo(item.get("itemCount").toString()));
                    tvName.setText(item.get("productName").toString());
                    tvDescribe.setText(getString(R.string.demand_detail_describe) + item.get("demanddesc").toString());
                    String productId = item.get("productId").toString();
                    // valueOf turns an absent count into the text "null", so the check below tests
                    // the raw value for null.
                    String responseCount = String.valueOf(item.get("xyCount"));//响应数
                        //定制产品
                    if("0".equals(productId)){
                        imageIcon.setVisibility(View.GONE);
                    }else{
                        imageIcon.setVisibility(View.VISIBLE);
                        BaseApplication.imageLoader.displayImage(item.get("full_path").toString(),imageIcon,BaseApplication.options);
                    }
                    // An isDel of "1" shows the received status with the response count and hides
                    // delete. Any other value shows the not-received status with delete visible.
                    if("1".equals(item.get("isDel").toString())){
                        // An absent count shows no number, like a count of 0.
                        if(item.get("xyCount") == null || responseCount.equals("0")){
                            tvStatus.setText(getString(R.string.demand_list_receive));
                        }else{
                            tvStatus.setText(Html.fromHtml(getString(R.string.demand_list_receive) + "<font color='#F44623'>(" + responseCount + ")</font>"));
                        }
                        tvDelet.setVisibility(View.GONE);
                        tvCheck.setVisibility(View.VISIBLE);
                        tvDelet.setClickable(true);
                    }else{
                        tvStatus.setText(getString(R.string.demand_list_no_receive));
                        tvDelet.setVisibility(View.VISIBLE);
                        tvDelet.setClickable(true);
                        tvCheck.setVisibility(View.VISIBLE);
                    }
                    tvDelet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            com.dorritia.yibengbeng.util.T.show(activity,"点击了删除",2);
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        }else{
            // Later replies only notify, because the adapter already holds the list instance that
            // was just changed.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pageIndex = 0;
        isFreshing = true;
        httpPost(1,getString(R.string.refreshing),type);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Moves to the next page before requesting it, so the reply sees pageIndex of at least 1
        // and appends.
        pageIndex++;
        isFreshing = true;
        httpPost(1,getString(R.string.refreshing),type);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity,DemandDetailActivity.class);
        // Each row needs "id" and "isDel", which are passed as the "did" and "state" extras.
        intent.putExtra("did", list.get(position).get("id").toString());
        intent.putExtra("state", list.get(position).get("isDel").toString());
        startActivity(intent);
    }
}
