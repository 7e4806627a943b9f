/*
 * Shows the member's favorited products in a paged pull-to-refresh list, opens a product's detail
 * screen on tap, and removes a favorite after a confirm dialog. Both requests post one JSON object
 * and share the AsyncRequst callback, which routes on its tag: tag 1 (list load) goes to
 * initListData(JSONObject), which clears or appends the shared list and uses showPage to decide
 * whether pull-up is allowed. Tag 2 (delete) goes to initListData(int, JSONObject), which removes
 * the row at the position field recorded when its cancel button was tapped. The fields pageIndex,
 * list, adapter, isFreshing and position carry state between the gesture callbacks and the
 * response handler.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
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
import com.dorritia.yibengbeng.main.ProductDetailActivity;
import com.dorritia.yibengbeng.util.Arith;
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
 * 我的收藏
 * ClassName:MyCollectionActivity
 */
public class MyCollectionActivity extends Activity implements PullToRefreshLayout.OnRefreshListener{

    private TextView tvTitle;
    private ImageView ivBack;

    /**
     * 拿到数据列表方便对数据的操作
     */
    private PullToRefreshLayout layout;
    private PullableListView listView;
    private List<Map<String, Object>> list;
    /**
     * Zero-based page number sent with each list request; onRefresh sets it to 0 and onLoadMore
     * increments it before the request is built, so the request always carries the page being
     * fetched.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Built once, on the first response that has rows; later responses change the same list
     * instance and only call notifyDataSetChanged.
     */
    private CommAdapter<String> adapter;

    /**
     * 是否正在刷新或加载
     */
    private boolean isFreshing = false;
    //点取消时的position
    private int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_collection);
        initHeadView();
        initView();
    }

    /**
     * 设置布局头文件标题的内容
     */
    private void initHeadView() {

        ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
        tvTitle = (TextView) findViewById(R.id.tv_title_content_text);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setText(R.string.user_centre_my_collection);
    }

    private void initView() {
        layout = (PullToRefreshLayout) findViewById(R.id.pullCollectionLayout);
        listView = (PullableListView) findViewById(R.id.pullCollectionListView);
        layout.setOnRefreshListener(this,true);
        // Pull-up starts off and is switched on only by showPage, once a response shows that more
        // pages exist than have been requested.
        listView.setPullUp(false);
        listView.setPullDown(true);
        //加载我的收藏列表
        httpPost(1, getString(R.string.loading));
        // The tapped position indexes the shared list directly, so list entries and adapter rows
        // must stay in the same order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到详情界面
                Intent intent = new Intent(MyCollectionActivity.this, ProductDetailActivity.class);
                intent.putExtra("pid", list.get(position).get("productId").toString());
                startActivity(intent);
            }
        });
    }

    /**
     * Only tag 1 is filled in here; deleting a favorite goes through the three-argument overload,
     * whose callback uses tag 2.
     */
    private void httpPost(int tag, String msg) {
        String relativeUrl = "";
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            if (tag == 1) {
                relativeUrl = "member/1234/getcollectList";
                object.put("mid", BaseMainApp.getInstance().mid);
                object.put("bid", BaseMainApp.getInstance().bid);
                object.put("currency", BaseMainApp.getInstance().currency);
                object.put("pageIndex", pageIndex);
                object.put("pageSize", pageSize);
                object.put("type", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON body travels as a single form field named param.
        params.put("param",object);
        // The tag tells resultCallBack which parser to run, and msg is the loading text handed
        // back through getLoadingMsg.
        ConnectUtil.postRequest(this,relativeUrl,params, new AsyncRequst(this, tag, msg));
    }

    private void showPage(int rowCount) {
        // Computes the last zero-based page index as ceil(rowCount / pageSize) - 1, with
        // Arith.div's string result parsed back to a double. Example: rowCount 25, pageSize 10
        // gives 2.5, ceil 3, page 2; with pageIndex 1 pull-up stays on, and after page 2 is
        // requested it turns off.
        int page = (int) (Math.ceil(Double.valueOf(Arith.div(rowCount + "", pageSize + "")) - 1));
        if (page>pageIndex){
            listView.setPullUp(true);
        }else {
            listView.setPullUp(false);
        }
    }

    /**
     * 解析列表数据
     * @param data
     * @throws JSONException
     */
    public void initListData(JSONObject data) throws JSONException {
        // rowCount is the server's total across all pages, not the size of this page.
        int rowCount = data.getInt("rowCount");
        JSONArray jsonArray = data.getJSONArray("memberFavoriteList");
        // With no rows and nothing loaded before, it returns before any adapter exists, so the
        // list view is left without an adapter.
        if (rowCount < 1 && list == null) {
            return;
        }
        // Since && binds tighter than ||, the list is cleared when the server reports no rows or
        // when page 0 was requested; this makes a refresh replace the rows instead of appending to
        // them.
        if (rowCount < 1 && list != null || pageIndex < 1 && list != null) {
            list.clear();
        }
        showPage(rowCount);
        initListData(jsonArray);
    }

    private void initListData(JSONArray array) {

        if (list == null) {
            // The first response creates the list. Later pages are appended to that same instance
            // with addAll, so the adapter built on it only needs a notify.
            list = BasicTool.jsonArrToList(array.toString());
        } else {
            list.addAll(BasicTool.jsonArrToList(array.toString()));
        }

        if (adapter == null) {
            adapter = new CommAdapter<String>(this, list, R.layout.item_my_collection) {
                @Override
                public void convert(CommViewHolder holder, final Map<String, Object> item) {
                    ImageView ivIco = (ImageView) holder.getView(R.id.item_collection_ico);
                    TextView tvName = (TextView) holder.getView(R.id.item_collection_name);
                    TextView tvPrice = (TextView) holder.getView(R.id.item_collection_price_unit);
                    TextView tvCancel = (TextView) holder.getView(R.id.item_collection_cancel);

                    // Each row reads full_path, productName, scPrice and unitValue from the item
                    // map.
                    BaseApplication.imageLoader.displayImage(item.get("full_path").toString(),ivIco,BaseApplication.options);
                    tvName.setText(item.get("productName").toString());
                    tvPrice.setText(Html.fromHtml(BasicTool.setPriceAndUnit(item.get("scPrice").toString(), item.get("unitValue").toString())));
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //取消收藏
                            position = holder.getPosition();
                            showDialog(getString(R.string.cal_msg),getString(R.string.button_delete),
                                    getString(R.string.button_cancel),item);
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Page 0 makes initListData clear the old rows before adding the new first page.
        pageIndex = 0;
        isFreshing = true;
        httpPost(1, getString(R.string.loading));
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        pageIndex++;
        isFreshing = true;
        httpPost(1, getString(R.string.loading));
    }

    /**
     * Handles both requests of this screen: tag 1 is a list page and tag 2 is a delete result.
     */
    private class AsyncRequst extends AsyncCallBack {
        private String msg;
        private int tag;

        public AsyncRequst(Context context, int tag, String msg) {
            super(context);
            this.tag = tag;
            this.msg = msg;
        }

        @Override
        protected void resultCallBack(JSONObject result) {
            super.resultCallBack(result);
            try {
                JSONObject data = result.getJSONObject("data");
                if (tag == 1) {
                    initListData(data);
                    // isFreshing is set only by the pull gestures, so the first load from initView
                    // never calls refreshFinish.
                    if (isFreshing) {
                        isFreshing = false;
                        layout.refreshFinish(0);
                    }
                }else if (tag == 2){
                    initListData(tag, data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply without the list still closes the pull gesture.
                if (isFreshing) {
                    isFreshing = false;
                    // Passes 1 here and 0 on the success path, so the pull layout can tell the two
                    // outcomes apart.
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
     * 对话框如果点确定,请求网络将数据从列表删除
     * @param msg
     * @param isTrue
     * @param isCancel
     */
    private void showDialog(String msg,String isTrue,String isCancel,final Map<String, Object> item){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(isTrue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends favoriteId and productId from the map bound to the tapped row, not from
                // the position field.
                httpPost(getString(R.string.loading),item.get("favoriteId").toString(),
                        item.get("productId").toString());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(isCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Builds the delete request. Its body carries the same type value as the list request, and the
     * fixed tag 2 sends the reply to initListData(int, JSONObject).
     */
    private void httpPost(String msg, String favoriteId, String id) {
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        String  relativeUrl = "member/1234/delcollect";
        try {
            object.put("mid", BaseMainApp.getInstance().mid);
            object.put("id",id);
            object.put("favoriteId",favoriteId);
            object.put("type", "1");//商品
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("param", object);
        ConnectUtil.postRequest(this, relativeUrl, params, new AsyncRequst(this,2,getString(R.string.collection_cancel_lodin)));
    }

    private void initListData(int tag, JSONObject data) throws JSONException {
        // Only state "0" removes the row locally; for any other state the list is left as it is,
        // and the server's msg is shown in both cases.
        if (data.getString("state").equals("0")){
            list.remove(position);
            adapter.notifyDataSetChanged();
        }
        T.show(MyCollectionActivity.this, data.getString("msg"), 2);
    }
}
