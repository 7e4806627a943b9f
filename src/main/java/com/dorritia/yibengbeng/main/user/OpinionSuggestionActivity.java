/*
 * Shows one feedback entry with its reply. It reads the id extra that the list screen puts in the
 * intent, posts it to the single-advice endpoint, and fills the time, advice and reply text views
 * from the returned data. The back button is the only view wired to onClick, so any click handled
 * here closes the screen.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见详情
 * ClassName: OpinionSuggestionActivity
 */
public class OpinionSuggestionActivity extends Activity implements View.OnClickListener {
    public static final String TAG = OpinionSuggestionActivity.class.getSimpleName();

    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseMainApp.getInstance().addActivity(this);
        setContentView(R.layout.layout_one_opinion_suggestion);
        //绑定控件
        initView();
    }

    private void initView() {
        ImageView backBtn = (ImageView) findViewById(R.id.iv_title_left_back);
        TextView titleTV = (TextView) findViewById(R.id.tv_title_content_text);
        backBtn.setVisibility(View.VISIBLE);
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.opinion_details);
        backBtn.setOnClickListener(this);
        initData();
    }

    private void initData() {
        // With no id extra this is null, and org.json's put with a null value leaves the key out
        // of the request body.
        id = getIntent().getStringExtra("id");
        httpPost(0, getString(R.string.loading));
    }

    private void httpPost(int tag, String msg) {
        String relativeUrl = "";
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            relativeUrl = "advice/1234/getAdviceById";
            object.put("id", id);
            params.put("param",object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConnectUtil.postRequest(this, relativeUrl, params,
                new AsyncRequest(this, tag, msg));
    }

    /**
     * The fields are set in order: time, advice, reply. A missing key throws at that point, so any
     * fields already set stay filled while the rest keep their layout text; the exception is
     * caught in resultCallBack.
     */
    private void initTitle(JSONObject data) throws JSONException {
        TextView timeTV = (TextView) findViewById(R.id.tv_time_one);
        TextView commentTV = (TextView) findViewById(R.id.tv_comment_text02);
        TextView backTV = (TextView) findViewById(R.id.tv_write_back02);
        timeTV.setText(data.getString("createTime"));
        commentTV.setText(data.getString("advice"));
        backTV.setText(data.getString("adviceReply"));
    }


    @Override
    public void onClick(View arg0) {
        this.finish();
    }
    private class AsyncRequest extends AsyncCallBack {

        private  String msg;

        /**
         * The tag is accepted but not kept, since this screen sends only one kind of request.
         */
        public AsyncRequest(Context context, int tag, String msg) {
            super(context);
            this.msg = msg;
        }

        @Override
        protected void resultCallBack(JSONObject result) {
            super.resultCallBack(result);
            try {
                JSONObject data = result.getJSONObject("data");
                initTitle(data);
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
