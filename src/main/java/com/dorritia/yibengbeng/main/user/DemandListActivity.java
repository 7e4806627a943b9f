/*
 * Hosts a HistoryFrag in the fl_demand_list container. Before the transaction is committed, the
 * fragment is given a "type" argument of "user" through a Bundle.
 */
package com.dorritia.yibengbeng.main.user;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.main.frag.HistoryFrag;

/**
 * 需求清单
 * */
public class DemandListActivity extends FragmentActivity {

	private RadioGroup rbStandard;
	private RadioButton rbFirst;
	private RadioButton rbSecond;
	private RadioButton rbThird;
	private RadioButton rbFourth;

	private int typeTag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_demand_list);
		initView();
	}

	private void initView() {
		HistoryFrag fragment = new HistoryFrag();
		Bundle bundle = new Bundle();
		bundle.putString("type", "user");
		// Arguments are attached before commit. Unlike constructor values, a Bundle set here is
		// kept when the system recreates the fragment.
		fragment.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fl_demand_list, fragment, "demand_list");
		transaction.commit();
	}
}
