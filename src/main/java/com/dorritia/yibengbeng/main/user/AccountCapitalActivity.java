/*
 * Shows a paged list of the member's capital records together with the credit limit, unused credit
 * and a status line, all filled from one server reply. Every request goes through httpPost, which
 * reads pageIndex, pageSize and which of the two radio buttons is checked. AsyncRequest passes the
 * reply's data object to initListData, which decides whether to clear or append the rows, and then
 * to setCreditLineData. Pull-down resets to page 0, pull-up moves to the next page and switching
 * the radio button reloads from page 0. isFreshing marks the replies that must close the pull
 * layout.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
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
 * 功能:资金明细
 */

public class AccountCapitalActivity extends Activity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener,CompoundButton.OnCheckedChangeListener
{

    private ImageView               ivBack;
    private TextView                tvTitle;
    private PullToRefreshLayout     layout;
    private PullableListView        listView;
    private List<Map<String,Object>> list;
    private CommAdapter<String>     adapter;
    /**
     * Zero-based page number sent with each request. It is reset to 0 on refresh or filter change,
     * raised by one on load-more, and read again by showPage and initListData.
     */
    private int                     pageIndex = 0;
    /**
     * Rows per page, sent to the server and also used by showPage to work out the last page.
     */
    private int                     pageSize = 10;
    /**
     * Set only by the two pull handlers, so replies to the first load or to a filter change do not
     * call refreshFinish.
     */
    private boolean                 isFreshing = false;

    private TextView                tvCreditLine;
    private TextView                tvAvailable;
    private TextView                tvStatus;

    private RadioButton             rbBefore;
    private RadioButton             rbNear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_account_capital);
        initHeadView();
        initView();
    }

    private void initHeadView()
    {
        ivBack = (ImageView) this.findViewById(R.id.iv_title_left_back);
        tvTitle = (TextView) this.findViewById(R.id.tv_title_content_text);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.credit_line_title);
        ivBack.setOnClickListener(this);
    }

    private void initView()
    {
        tvCreditLine = (TextView) findViewById(R.id.tv_credit_line_number);
        tvAvailable = (TextView) findViewById(R.id.tv_credit_line_available);
        tvStatus = (TextView) findViewById(R.id.tv_credit_line_status);

        rbBefore = (RadioButton) findViewById(R.id.rb_credit_line_before);
        rbNear = (RadioButton) findViewById(R.id.rb_credit_line_near);
        rbBefore.setOnCheckedChangeListener(this);
        rbNear.setOnCheckedChangeListener(this);

        layout = (PullToRefreshLayout) findViewById(R.id.pullAccountCapitalLayout);
        listView = (PullableListView) findViewById(R.id.pullCreditLineListView);

        layout.setOnRefreshListener(this, true);
        listView.setPullUp(true);
        listView.setPullDown(true);
        // The first page is requested as soon as the views exist, while pageIndex is still 0 and
        // isFreshing is false.
        httpPost(0,getString(R.string.loading_tip));
    }

    private void httpPost(int sign,String msg)
    {
        String url = "";
        RequestParams params = new RequestParams();
        JSONObject jo = new JSONObject();
        try
        {
            //资金列表
            jo.put("mid",BaseMainApp.getInstance().mid);
            jo.put("bid", BaseMainApp.getInstance().bid);
            jo.put("pageIndex",pageIndex);
            jo.put("pageSize",pageSize);

            // The filter is read at send time: "1" when rbNear is checked, "2" when rbBefore is,
            // and no timeType key at all when neither is.
            if(rbNear.isChecked()){
                jo.put("timeType","1");
            }else if(rbBefore.isChecked()){
                jo.put("timeType","2");
            }

            jo.put("currency",BaseMainApp.getInstance().currency);
            params.put("param", jo);
            url = "captial/1234/captialList";

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConnectUtil.postRequest(this,url,params,new AsyncRequest(this,sign,msg));
    }

    private class AsyncRequest extends AsyncCallBack
    {
        private String msg;
        public AsyncRequest(Context context,int tag, String msg) {
           super(context);
            this.msg = msg;
        }

        @Override
        protected void resultCallBack(JSONObject result) {
            super.resultCallBack(result);
            try {
                JSONObject object = result.getJSONObject("data");

                // The list is handled before the credit fields, so a reply whose list parses but
                // which lacks creditMax or unUseCredit updates the rows before the exception
                // branch runs.
                initListData(object);
                setCreditLineData(object);

                if (isFreshing)
                {
                    isFreshing = false;
                    // Code 0 is passed once both the list and the credit fields were set; the
                    // failure branch passes 1.
                    layout.refreshFinish(0);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply without the list still closes the pull; a failed load-more asks for the
                // same page next time.
                if (isFreshing)
                {
                    isFreshing = false;
                    if (pageIndex > 0)
                    {
                        pageIndex--;
                    }
                    layout.refreshFinish(1);
                }
            }
        }

        private void setCreditLineData(JSONObject object) throws JSONException
        {
            // Each amount is shown as the app's currency prefix, a space, and the server string;
            // prefix P and creditMax "5000" give "P 5000".
            tvCreditLine.setText(BaseMainApp.getInstance().currencyPre + " "+object.getString("creditMax"));
            tvAvailable.setText(BaseMainApp.getInstance().currencyPre + " "+object.getString("unUseCredit"));

            // The status text comes from the app's login flag, not from the reply.
            String isLogin = BaseMainApp.getInstance().isLogin?getString(R.string.credit_line_state_yes):getString(R.string.credit_line_state_no);
            tvStatus.setText(isLogin);
        }

        @Override
        public String getLoadingMsg() {
            return msg;
        }
    }



    public void initListData(JSONObject object) throws JSONException
    {
        int rowCount = object.getInt("rowCount");
        JSONArray array;
        array = object.getJSONArray("memberCreditList");

        // When the server has no rows and nothing is shown yet, nothing happens; the list and
        // adapter are only created by the first non-empty reply.
        if(rowCount >= 1 || list != null)
        {
            // An empty result with rows already on screen empties the list, and a first-page reply
            // replaces the rows rather than appending; later pages fall through and are appended
            // by initListView.
            if(rowCount < 1 && list != null)
            {
                list.clear();
            }
            else if(pageIndex < 1 && list != null)
            {
                list.clear();
            }

            // showPage runs before the rows are added and uses only rowCount and pageIndex.
            showPage(rowCount);
            initListView(array);
        }
    }

    private void initListView(JSONArray array)
    {
        if (list == null)
        {
            // The first reply's array becomes the list; later replies are converted the same way
            // and appended.
            list = BasicTool.jsonArrToList(array.toString());
        } else {
            list.addAll(BasicTool.jsonArrToList(array.toString()));
        }
        if (adapter == null)
        {
            // The adapter is built once, on the first non-empty reply; after that only
            // notifyDataSetChanged is called when the list changes.
            adapter = new CommAdapter<String>(this,list, R.layout.item_account_capital_list) {
                @Override
                public void convert(CommViewHolder holder, Map<String, Object> maps) {

                    TextView tvTime = (TextView) holder.getView(R.id.tv_account_capital_time);
                    TextView tvOut = (TextView) holder.getView(R.id.tv_account_capital_out);
                    TextView tvRemark = (TextView) holder.getView(R.id.tv_account_capital_recharge);
                    // Each row map must carry createTime, credit and remark, because a missing key
                    // gives null and toString then throws NullPointerException.
                    tvTime.setText(maps.get("createTime").toString());
                    tvOut.setText(BaseMainApp.getInstance().currencyPre+" "+maps.get("credit").toString());
                    tvRemark.setText(maps.get("remark").toString());
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void showPage(int rowCount)
    {
        // maxPageIndex is the last zero-based page. 25 rows at 10 per page give ceil(2.5) − 1 = 2,
        // so pull-up stays on for pages 0 and 1 and is switched off on page 2. 0 rows give −1 and
        // switch it off at once.
        int maxPageIndex = (int) Math.ceil((double) rowCount / pageSize) - 1;
        if (maxPageIndex > pageIndex)
        {
            listView.setPullUp(true);
        } else {
            listView.setPullUp(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_title_left_back://返回
                finish();
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pageIndex = 0;
        isFreshing = true;
        httpPost(0,getString(R.string.refreshing));
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        pageIndex++;
        isFreshing = true;
        httpPost(0,getString(R.string.refreshing));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // A check change clears the shown rows at once and restarts from page 0. httpPost then
        // picks timeType from whichever button is checked, and no request is sent when neither is.
        pageIndex = 0;
        if(list != null)
        {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        if(rbBefore.isChecked()){
            httpPost(0,getString(R.string.refreshing));
        }else if(rbNear.isChecked()){
            httpPost(0,getString(R.string.refreshing));
        }
    }
}
