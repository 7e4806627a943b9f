/*
 * Lists the member's feedback entries in a paged pull-to-refresh list. Tapping a row opens the
 * detail screen with that entry's id, and addReview opens the add screen. Loads start from
 * onResume every time the screen becomes visible and from the refresh and load-more gestures. All
 * of them go through httpPost and AsyncRequest into initListData, which clears or appends the
 * shared list and uses showPage to decide whether pull-up is allowed.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.adapter.CommAdapter;
import com.dorritia.yibengbeng.adapter.holder.CommViewHolder;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.common.pullableView.PullToRefreshLayout;
import com.dorritia.yibengbeng.common.pullableView.PullableListView;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见
 * ClassName: OpinionSuggestionListActivity
 */
public class OpinionSuggestionListActivity extends Activity implements View.OnClickListener,
        PullToRefreshLayout.OnRefreshListener  {
    public static final String TAG = OpinionSuggestionListActivity.class.getSimpleName();
    /**
     * 拿到数据列表方便对数据的操作
     */
    private PullToRefreshLayout layout;
    private PullableListView listView;
    private List<Map<String, Object>> list;
    /**
     * Zero-based page number; onResume and onRefresh reset it to 0, and onLoadMore increments it
     * before sending.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private CommAdapter<String> adapter;

    /**
     * 是否正在刷新或加载
     */
    private boolean isFreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseMainApp.getInstance().addActivity(this);
        setContentView(R.layout.layout_opinion_suggestion_list);
        //绑定控件
        initView();

    }
    private void initView() {
        ImageView backBtn = (ImageView) findViewById(R.id.iv_title_left_back);
        TextView titleTV = (TextView) findViewById(R.id.tv_title_content_text);
        layout = (PullToRefreshLayout) findViewById(R.id.pullTransTrackLayout);
        listView = (PullableListView) findViewById(R.id.pullTransTrackListView);
        layout.setOnRefreshListener(this,true);
        listView.setOnItemClickListener(onItemClick);
        // Pull-up stays off until showPage sees more pages than have been requested.
        listView.setPullUp(false);
        listView.setPullDown(true);
        backBtn.setVisibility(View.VISIBLE);
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.opinion);
        backBtn.setOnClickListener(this);
    }

    /**
     * Loading in onResume refreshes the list from page 0 after returning from the add screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to page 0 makes initListData clear the old rows, so each return to this screen
        // replaces the list instead of appending a duplicate first page. isFreshing is not set
        // here, so this load never calls refreshFinish.
        pageIndex = 0;
        httpPost(0, getString(R.string.loading));
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Each row's id key is what the detail screen sends back to the server.
            String adviceId  = list.get(position).get("id").toString();
            Intent intent = new Intent(OpinionSuggestionListActivity.this,
                    OpinionSuggestionActivity.class);
            intent.putExtra("id", adviceId);
            startActivity(intent);
        }
    };

    private void httpPost(int tag, String msg) {
        String relativeUrl = "";
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            relativeUrl = "advice/1234/getAdviceList";
            object.put("mid", BaseMainApp.getInstance().mid);
            object.put("bid", BaseMainApp.getInstance().bid);
            object.put("pageIndex", pageIndex);
            object.put("pageSize", pageSize);
            params.put("param",object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConnectUtil.postRequest(this, relativeUrl, params,
                new AsyncRequest(this, tag, msg));
    }

    /**
     * Same rules as the collection screen: with no rows and nothing loaded it returns early;
     * otherwise it clears on zero rows or on page 0, because && binds tighter than ||, and then
     * appends.
     */
    public void initListData(JSONObject data) throws JSONException {
        int rowCount = data.getInt("rowCount");
        JSONArray jsonArray = data.getJSONArray("adviceList");
        if (rowCount < 1 && list == null) {
            return;
        }
        if (rowCount < 1 && list != null || pageIndex < 1 && list != null) {
            list.clear();
        }
        showPage(rowCount);
        initViewList(jsonArray);
    }
    private void showPage(int rowCount) {
        // The cast to double avoids integer division before ceil. Example: rowCount 10, pageSize
        // 10 gives 1.0, ceil 1, last page 0, so pull-up is off at pageIndex 0; rowCount 11 gives
        // last page 1, so pull-up turns on.
        int page = (int) (Math.ceil(Double.valueOf(rowCount) / pageSize) - 1);
        if (page>pageIndex){
            listView.setPullUp(true);
        }else {
            listView.setPullUp(false);
        }
    }

    private void initViewList(JSONArray array) {
        if(list==null){
            // The first response creates the list that the adapter is built on; later pages are
            // appended to that same instance, followed by a notify.
            list = BasicTool.jsonArrToList(array.toString());
        }else{
            list.addAll(BasicTool.jsonArrToList(array.toString()));
        }
        if (adapter == null) {
            adapter = new CommAdapter<String>(this, list, R.layout.item_opinion_sugg) {
                @Override
                public void convert(CommViewHolder holder, Map<String, Object> item) {
                    //绑定控件
                    TextView tvTime = (TextView) holder.getView(R.id.tv_time);
                    TextView tvContent = (TextView) holder.getView(R.id.tv_comment);

                    //绑定数据
                    tvTime.setText(item.get("createTime").toString());
                    tvContent.setText(item.get("advice").toString());

                }
            };
            listView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pageIndex = 0;
        isFreshing = true;
        httpPost(0, getString(R.string.loading));
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Incremented before the request, so the body carries the next page. The appended rows
        // come from the server's page for that index.
        pageIndex++;
        isFreshing = true;
        httpPost(0, getString(R.string.loading));
    }

    /**
     * 新增
     * @param view
     */
    public void addReview(View view){
        // Coming back from the add screen triggers onResume, which reloads page 0 and so shows the
        // new entry.
        Intent intent = new Intent(this,OpinionSuggeAddActivity.class);
        startActivity(intent);
    }
    private class AsyncRequest extends AsyncCallBack {

        private  String msg;

        public AsyncRequest(Context context, int tag, String msg) {
            super(context);
            this.msg = msg;
        }

        @Override
        protected void resultCallBack(JSONObject result) {
            super.resultCallBack(result);
            try {
                JSONObject data = result.getJSONObject("data");
                initListData(data);
                // refreshFinish runs only for gesture-started loads, and only after the rows have
                // been applied.
                if (isFreshing) {
                        isFreshing = false;
                        layout.refreshFinish(0);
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
