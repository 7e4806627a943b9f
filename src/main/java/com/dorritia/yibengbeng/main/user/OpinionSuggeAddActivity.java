/*
 * Lets the member type a feedback message and submit it. The submit button sends the request only
 * when the text is non-empty; otherwise it shows a hint. The request posts the member's mid and
 * bid with the text. When the reply contains data, the screen closes and the server's msg is
 * shown; the list screen in this document reloads in onResume, so the new entry appears there.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见新增
 */
public class OpinionSuggeAddActivity extends Activity {

    private ImageView ivBack;
    private TextView tvTitle;

    private TextView tvContent;
    private TextView tvSubmit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion_sugge_add);
        initHeadView();
        initView();
    }

    private void initView() {
        tvContent = (TextView) findViewById(R.id.edit_review_content);
        tvSubmit = (TextView) findViewById(R.id.tv_review_detail_confirm);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty does not trim, so text made only of spaces passes this check
                // and is sent.
                if (!TextUtils.isEmpty(tvContent.getText().toString())){
                    // The tag passed here is stored by the callback but never read by it.
                    httpPost(1, getString(R.string.submit_tip));
                }else {
                    T.show(OpinionSuggeAddActivity.this,
                            getString(R.string.opinion_add_tip), 2);
                }
            }
        });
    }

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
        tvTitle.setText(R.string.opinion);
    }
    private void httpPost(int tag, String msg) {
        String relativeUrl = "";
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            relativeUrl = "advice/1234/addAdvice";
            object.put("mid", BaseMainApp.getInstance().mid);
            object.put("bid", BaseMainApp.getInstance().bid);
            object.put("advice", tvContent.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The text is read again at send time, so the advice sent is whatever the field holds when
        // submit is pressed.
        params.put("param",object);
        ConnectUtil.postRequest(this,relativeUrl,params, new AsyncRequst(this, tag, msg));
    }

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
                // Closing happens only after data is parsed; if the reply has no data object, the
                // exception is logged and the member stays on this screen with the text intact.
                finish();
                // The toast uses the activity as its context even though finish was just called,
                // since finish does not end the activity synchronously.
                T.show(OpinionSuggeAddActivity.this,
                        data.getString("msg"), 2);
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
