/*
 * Shows the signed-in user's account details from the cached User held by the app object, and
 * opens an editing page for a chosen field. initUserInfo copies and formats the fields into the
 * text views. It runs from onCreate and again from every onResume, so values changed on an editing
 * page appear when the user comes back. Each field handler starts ModifyAccountInfo with a "from"
 * extra naming the field, except phone, which opens MobileVerificationActivity with type "Phone".
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.bean.User;
import com.dorritia.yibengbeng.util.BasicTool;

/**
 *
 * 基本信息---账号信息界面 功能：加载用户信息并对用户信息修改
 *
 */

public class UserInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * Simple class name, usable as a log tag.
	 */
	public static final String TAG = UserInfoActivity.class.getSimpleName();
    private TextView nickNameTV, sexTV, nameTV, phoneTV, emailTV, addrsTV,
    		idCardTV;
	private String nickName,  realName, userEmail, userMobile, userAddress,
			useridCard, userDetailedAddress,sex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this page with the app object's activity collection.
		BaseMainApp.getInstance().addActivity(UserInfoActivity.this);
		setContentView(R.layout.basic_information);
		initView();
	}

	private void initView() {
		ImageView backBtn = (ImageView) findViewById(R.id.iv_title_left_back);
		TextView titleTV = (TextView) findViewById(R.id.tv_title_content_text);
		this.nickNameTV = (TextView) findViewById(R.id.account_info_nickname);
		this.sexTV = (TextView) findViewById(R.id.account_info_sex);
		this.nameTV = (TextView) findViewById(R.id.account_info_name);
		this.phoneTV = (TextView) findViewById(R.id.account_info_phone);
		this.emailTV = (TextView) findViewById(R.id.account_info_email);
		this.addrsTV = (TextView) findViewById(R.id.account_info_addrs);
		this.idCardTV = (TextView) findViewById(R.id.account_info_idcard);
		backBtn.setVisibility(View.VISIBLE);
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(R.string.account_info);
		backBtn.setOnClickListener(this);
		// Fills the views right after they are found, so they have content before the first
		// onResume.
		initUserInfo();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	/**
	 * 修改用户的基本资料信息方法
	 */
	public void nickName(View view) {
		Intent intent = new Intent(UserInfoActivity.this,
				ModifyAccountInfo.class);
		intent.putExtra("from", "nickName");
		startActivity(intent);
	}

	public void sex(View view) {
		Intent intent = new Intent(UserInfoActivity.this,
				ModifyAccountInfo.class);
		intent.putExtra("from", "sex");
		startActivity(intent);
	}

	public void birthday(View view) {
		Intent intent = new Intent(UserInfoActivity.this,
				ModifyAccountInfo.class);
		// Opens the editor with "idCard" as the field name.
		intent.putExtra("from", "idCard");
		startActivity(intent);
	}

	public void name(View view) {
		Intent intent = new Intent(UserInfoActivity.this,
				ModifyAccountInfo.class);
		intent.putExtra("from", "name");
		startActivity(intent);
	}

	public void phone(View view) {
		Intent intent = new Intent(UserInfoActivity.this,
				MobileVerificationActivity.class);
		intent.putExtra("type", "Phone");
		startActivity(intent);
	}

	public void email(View view) {
		Intent intent = new Intent(UserInfoActivity.this,
				ModifyAccountInfo.class);
		intent.putExtra("from", "email");
		startActivity(intent);
	}

	public void addrs(View view) {
		Intent intent = new Intent(UserInfoActivity.this,
				ModifyAccountInfo.class);
		intent.putExtra("from", "addrs");
		startActivity(intent);
	}

	/**
	 * 加载用户的基本信息显示界面
	 */
	private void initUserInfo() {
		User user = BaseMainApp.getInstance().user;
		// With no cached user, the views keep their previous text.
		if (user != null) {
			this.nickName = user.getNickname();
			this.realName = user.getRealname();
			this.userEmail = user.getRealemail();
			String mobile = user.getRealmobile();
			// Masks the middle four digits of a valid cellphone number, so "12345678901" becomes
			// "123****8901". A null or non-cellphone value shows as empty.
			if (mobile != null && BasicTool.isCellphone(mobile)){
				this.userMobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
			}else{
				this.userMobile = "";
			}
			this.useridCard=user.getIdno();
			// The page shows province and city only.
			this.userAddress = user.getProvince()
					+ user.getCity();
			this.userDetailedAddress = user.getProvince()
					+ user.getCity() + user.getArea() + user.getAddress();
			// Sex codes are "1" man, "2" woman and "0" undisclosed. Any other code leaves sex as
			// it was, which is null on the first pass.
			if(user.getSex().equals("1")){
				this.sex = getString(R.string.account_info_sex_man);
			}else if(user.getSex().equals("2")){
				this.sex = getString(R.string.account_info_sex_woman);
			}else if(user.getSex().equals("0")){
				this.sex = getString(R.string.account_info_sex_secrecy);
			}
			
			this.nickNameTV.setText(nickName);
			this.sexTV.setText(sex);
			this.nameTV.setText(realName);
			this.phoneTV.setText(userMobile);
			this.emailTV.setText(userEmail);
			this.addrsTV.setText(userAddress);
			this.idCardTV.setText(useridCard);
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the cached user so edits made on the modify pages show after returning.
		initUserInfo();
	}
}
