/*
 * Hosts the app's five bottom tabs as fragments in one container and switches between them through
 * a radio group. Checking a button runs setTabSelect, which hands the matching fragment field and
 * tag string to setTabFragment. That method adds a fragment the first time its tab is used, shows
 * it on later selections and hides the one kept in cacheFragment. Back presses return to the home
 * tab first, and leave the app only on a second press within two seconds while home is visible.
 */
package com.dorritia.yibengbeng.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.main.frag.HistoryFrag;
import com.dorritia.yibengbeng.main.frag.HomeFrag;
import com.dorritia.yibengbeng.main.frag.OrderFrag;
import com.dorritia.yibengbeng.main.frag.ShopCartFrag;
import com.dorritia.yibengbeng.main.frag.UserCenterFrag;
import com.dorritia.yibengbeng.util.T;

public class MainActivity extends FragmentActivity {
	
	private FragmentManager fragmentManger;
	private RadioGroup radioGroup;
	private RadioButton rbHome;
	private RadioButton rbShopcart;
	private RadioButton rbHistory;
	private RadioButton rbOrder;
	private RadioButton rbUser;

	private HomeFrag homeFrag = null;
	private ShopCartFrag shopcartFrag = null;
	private HistoryFrag historyFrag = null;
	private OrderFrag orderFrag = null;
	private UserCenterFrag userFrag = null;
	/**
	 * The fragment shown last, hidden at the start of the next tab switch; null until the first
	 * switch.
	 */
	private Fragment cacheFragment;

	/**
	 * Time of the last back press that showed the exit tip; starting at 0 makes the first press on
	 * home always show the tip.
	 */
	private long exitTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		
		initView();
	}
	
	private void initView(){
		
		fragmentManger = getSupportFragmentManager();
		// Tab fragments the system restores come back shown; they are taken up again under their
		// tags and hidden, so the selection below shows one tab and adds none twice.
		homeFrag = (HomeFrag) fragmentManger.findFragmentByTag("HOME");
		shopcartFrag = (ShopCartFrag) fragmentManger.findFragmentByTag("SHOPCART");
		historyFrag = (HistoryFrag) fragmentManger.findFragmentByTag("HISTORY");
		orderFrag = (OrderFrag) fragmentManger.findFragmentByTag("ORDER");
		userFrag = (UserCenterFrag) fragmentManger.findFragmentByTag("USER");
		// One transaction hides every restored tab; tabs that were not restored stay null and are
		// created later in setTabFragment.
		FragmentTransaction restored = fragmentManger.beginTransaction();
		for (Fragment fragment : new Fragment[] {homeFrag, shopcartFrag, historyFrag, orderFrag, userFrag}) {
			if (fragment != null) {
				restored.hide(fragment);
			}
		}
		restored.commit();
		
		radioGroup = (RadioGroup) findViewById(R.id.rg_home_tab);
		rbHome = (RadioButton) findViewById(R.id.rb_main_home);
		rbShopcart = (RadioButton) findViewById(R.id.rb_main_shopcart);
		rbHistory = (RadioButton) findViewById(R.id.rb_main_history);
		rbOrder = (RadioButton) findViewById(R.id.rb_main_order);
		rbUser = (RadioButton) findViewById(R.id.rb_main_user);
		
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group,int checkId){
				setTabSelect(checkId);
			}
		});
		
		// Checking home goes through the listener to setTabSelect, so the home fragment is created
		// or shown at start.
		radioGroup.check(R.id.rb_main_home);
	}
	
	protected void setTabSelect(int checkId){
		switch (checkId) {
		case R.id.rb_main_home:
			setTabFragment(0,homeFrag,"HOME");
			break;
		case R.id.rb_main_shopcart:
			setTabFragment(1,shopcartFrag,"SHOPCART");
			// Runs on every cart selection, including the first, so the cart reloads its data each
			// time the tab is opened.
			if(shopcartFrag!=null){
				shopcartFrag.updataData();
			}
			break;
		case R.id.rb_main_history:
			setTabFragment(2,historyFrag,"HISTORY");
			break;
		case R.id.rb_main_order:
			setTabFragment(3,orderFrag,"ORDER");
			break;
		case R.id.rb_main_user:
			setTabFragment(4,userFrag,"USER");
			if(userFrag!=null){
				// Showing a hidden fragment does not run its resume step, so onResume is called by
				// hand to refresh the user page on each selection.
				userFrag.onResume();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * tag picks which fragment type to build when fragment is null (0 home, 1 cart, 2 history, 3
	 * order, 4 user), and fragTag is the tag it is added under, matching the names initView looks
	 * up; the new instance is written back to its field so the next selection shows it instead of
	 * adding another.
	 */
	private void setTabFragment(int tag,Fragment fragment,String fragTag){
		FragmentTransaction transaction = fragmentManger.beginTransaction();
		if(cacheFragment!=null){
			transaction.hide(cacheFragment);
		}
		if(fragment==null){
			if(tag==0){
				fragment = new HomeFrag();
				homeFrag = (HomeFrag) fragment;
			}else if(tag==1){
				Bundle bundle = new Bundle();
				bundle.putString("from", "home");
				fragment = new ShopCartFrag();
				fragment.setArguments(bundle);
				shopcartFrag = (ShopCartFrag) fragment;
			}else if(tag==2){
				fragment = new HistoryFrag();
				historyFrag = (HistoryFrag) fragment;
				Bundle bundle = new Bundle();
				bundle.putString("type", "home");
				historyFrag.setArguments(bundle);
			}else if(tag==3){
				fragment = new OrderFrag("home");
				orderFrag = (OrderFrag) fragment;
			}else if(tag==4){
				fragment = new UserCenterFrag();
				userFrag = (UserCenterFrag) fragment;
			}
			transaction.add(R.id.fl_main, fragment,fragTag);
		}else{
			transaction.show(fragment);
		}
		cacheFragment = fragment;
		transaction.commit();
	}
	
	public void onBackPressed(){
		// On any tab but home the press only switches to the home tab.
		if(!homeFrag.isVisible()){
			radioGroup.check(R.id.rb_main_home);
		}else{
			// Two presses within 2000 ms exit: a press at t shows the tip and stores t; a second
			// press at t+1500 gives 1500, not over 2000, so the app exits, while one at t+2500
			// shows the tip again.
			if(System.currentTimeMillis()-exitTime>2000){
				T.show(this, getString(R.string.app_exit), 2);
				exitTime = System.currentTimeMillis();
			}else{
				BaseMainApp.getInstance().exitApp();
				finish();
			}
		}
	}
	/**
	 * 设置主界面选择为首页
	 */
	public void setTabHome(){
		radioGroup.check(R.id.rb_main_home);
	}

}
