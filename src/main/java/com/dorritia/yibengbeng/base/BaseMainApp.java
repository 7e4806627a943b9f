/*
 * Process-wide singleton holding session state: customer and merchant login flags and ids, cart
 * counts, the logged-in User, the open activities and a lazily read server base URL. Screens
 * register with addActivity. exitApp clears the login fields, finishes every registered activity,
 * then drops the singleton so the next getInstance builds one with default values.
 */
package com.dorritia.yibengbeng.base;

import android.app.Activity;
import android.content.Context;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.bean.User;
import com.dorritia.yibengbeng.util.BasicTool;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BaseMainApp {

	private static BaseMainApp instance;
	
	public boolean isLogin = false;
	public boolean isOrderListRefresh = false;
	public boolean goHome = false;
	public boolean isMerLogin = false;
	public String mid = "";
	public String account = "";
	public String bid = "";
	public String currency = "";
	public String currencyPre = "";
	public String rate = "";
	public String yonglian = "";
	
	public String cid = ""; 
	public String mer_account = "";
	public User user = null;
	public int shopCarNum = 0;	
	public int imageNum = 0;
	
	public boolean paySucceed = false;
	
	public int diningCart = 0;
	public int travelCart = 0;
	public int supermarketCart = 0;
	
	private List<Activity> activityList;
	
	public List<Map<String, Object>> brandData = null;

	private String mainHostUrl;
	
	public BaseMainApp() {
	}
	
	/**
	 * Synchronized so concurrent first calls share one lazily created instance.
	 */
	public synchronized static BaseMainApp getInstance() {
		if (instance == null) {
			instance = new BaseMainApp();
		}
		return instance;
	}
	
	/**
	 * The list is created lazily and never deduplicated, so adding the same activity twice stores
	 * it twice. Activities that have finished since the last call are dropped from it.
	 */
	public void addActivity(Activity activity) {
		if (activityList == null ) {
			activityList = new LinkedList<Activity>();
		}
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityList.add(activity);
	}
	
	public void resetUserInfo() {
		isLogin = false;
		mid = "";
		shopCarNum = 0;
	}
	
	public void resetMerInfo() {
		isMerLogin = false;
		cid = "";
		mer_account = "";
	}
	
	/**
	 * The URL is read only when a context is given; with a null context and nothing cached, this
	 * returns whatever mainHostUrl holds, which may be null.
	 */
	public String getMainHostUrl(Context mContext) {
		if (!BasicTool.isNotEmpty(mainHostUrl)) {
			initHostUrl(mContext);
		}
		return mainHostUrl;
	}
	
	private void initHostUrl(Context mContext) {
		if (mContext != null) {
			setMainHostUrl(mContext);
		}
	}
	
    
    private void setMainHostUrl(Context mContext) {
    	mainHostUrl = mContext.getString(R.string.main_url);
    	// Guarantees a trailing slash so callers can append paths; for example, a resource value
    	// "host/api" becomes "host/api/".
    	if (!mainHostUrl.endsWith("/")) {
    		mainHostUrl = mainHostUrl + "/";
    	}
    	
    }
    
	/**
	 * Finishes each tracked activity but leaves the list intact; finished entries are pruned on
	 * the next addActivity.
	 */
	public void exit() {
		if (activityList != null ) {
			for (Activity activity: activityList) {
				activity.finish();
			}
		}
	}
	
	/**
	 * Clears only the static reference; code still holding this object keeps seeing its fields.
	 */
	public void resetInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	public void exitApp() {
		mid = "";
		user = null;
		isLogin = false;
		resetUserInfo();
		resetMerInfo();
		exit();
		resetInstance();		
	}
}
