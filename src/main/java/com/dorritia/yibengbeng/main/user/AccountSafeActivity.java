/*
 * Shows the account security menu with the member's masked phone number, and sends each of the
 * three menu rows to MobileVerificationActivity with a type extra of "Login", "Phone" or "Pay". It
 * also holds a password-change request, built by httpHost for sign 1 from the currentPwd, newPwd
 * and newConfirmPwd fields. The AsyncRequst callback closes the screen when the server state is
 * "0" and always toasts the server's message.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:账户安全
 */

public class AccountSafeActivity extends Activity implements View.OnClickListener
{
    private ImageView       ivBack;
    private TextView        tvTitle;

    private LinearLayout    linSetLoginPwd;
    private LinearLayout    linPhoneVeri;
    private LinearLayout    linPayPwd;
    private TextView        tvBindPhone;
    private TextView        tvPayPwdState;

    /**
     * Old, new and repeated passwords, which httpHost sends as oldPwd, pwd and rePwd.
     */
    private String          currentPwd;
    private String          newPwd;
    private String          newConfirmPwd;
    /**
     * Masked number last written to tvBindPhone.
     */
    private String          replace;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_account_safe);
        initHeadView();
        initView();
    }

    private void initHeadView()
    {
        ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
        tvTitle = (TextView) findViewById(R.id.tv_title_content_text);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        tvTitle.setText(R.string.user_centre_account_safe);
    }

    private void initView()
    {
        linSetLoginPwd = (LinearLayout) findViewById(R.id.lin_safe_set_login_pwd);
        linPhoneVeri = (LinearLayout) findViewById(R.id.lin_safe_phone_veri);
        tvBindPhone = (TextView) findViewById(R.id.tv_safe_phone_number);
        linPayPwd = (LinearLayout) findViewById(R.id.lin_safe_pay_pwd);
        tvPayPwdState = (TextView) findViewById(R.id.tv_safe_pay_pwd_state);

        linSetLoginPwd.setOnClickListener(this);
        linPhoneVeri.setOnClickListener(this);
        linPayPwd.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the number follows the current user record. With
        // no user, or with a number that BasicTool.isCellphone rejects, the view keeps its
        // previous text.
        if(BaseMainApp.getInstance().user != null)
        {
            String mobile = BaseMainApp.getInstance().user.getRealmobile();
            if(mobile != null && BasicTool.isCellphone(mobile))
            {
                // 隐藏中间四位号码
                replace = mobile.substring(0, 3) + "****" + mobile.substring(7);
                tvBindPhone.setText(replace);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
            case R.id.iv_title_left_back:
                finish();
                break;
            case R.id.lin_safe_set_login_pwd:
                // All three rows open the same verification screen; only the type extra tells it
                // which flow to run.
                intent = new Intent(this,MobileVerificationActivity.class);
                intent.putExtra("type","Login");
                startActivity(intent);
                break;
            case R.id.lin_safe_phone_veri:
                intent = new Intent(this,MobileVerificationActivity.class);
                intent.putExtra("type","Phone");
                startActivity(intent);
                break;
            case R.id.lin_safe_pay_pwd:
                intent = new Intent(this,MobileVerificationActivity.class);
                intent.putExtra("type","Pay");
                startActivity(intent);
                break;
        }
    }

    private void httpHost(int sign,String msg)
    {
        String url = "";
        RequestParams params = new RequestParams();
        JSONObject jo = new JSONObject();
        // Only sign 1 builds a request body here, and the fixed channelId, flag and type values
        // are sent as written.
        if(sign == 1)
        {
            try {
                jo.put("mid",BaseMainApp.getInstance().mid);
                jo.put("channelId","27");
                jo.put("oldPwd",currentPwd);
                jo.put("pwd",newPwd);
                jo.put("rePwd",newConfirmPwd);
                jo.put("flag","2");
                jo.put("type","1");
                params.put("param", jo);
                url = "memberApp/1234/memberInfo/updateAccPwd";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ConnectUtil.postRequest(this,url,params,new AsyncRequst(this,sign,msg));
    }

    private class AsyncRequst extends AsyncCallBack
    {
        /**
         * Stored from the constructor; the callback itself does not branch on it.
         */
        private int tag;
        private Context context;
        private String msg;
        public AsyncRequst(Context context,int tag,String msg) {
            super(context);
            this.context = context;
            this.tag = tag;
            this.msg = msg;
        }

        @Override
        protected void resultCallBack(JSONObject result) {
            super.resultCallBack(result);
            try {
                JSONObject object = result.getJSONObject("data");
                String state = object.getString("state");
                // This local msg is the server's text and hides the field, which holds the loading
                // text returned by getLoadingMsg.
                String msg = object.getString("msg");
                if(state.equals("0"))
                {
                    // finish does not end this method, so the server message below is shown on
                    // success as well as on failure.
                    AccountSafeActivity.this.finish();
                }
                T.showShort(AccountSafeActivity.this, msg);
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
