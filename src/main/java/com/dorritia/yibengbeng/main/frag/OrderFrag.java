/*
 * Shows the "my orders" screen: a row of status radio tabs above a ViewPager with one
 * OrderStatusFrag for each of five statuses. The tabs and pager drive each other: a swipe checks
 * the matching tab, and checking a tab moves the pager and makes that page reload its orders
 * through httpPost. The type argument decides whether the header's back button shows. The pages
 * come from the child fragment manager when the system has restored them, so the tab handlers call
 * the instances that are on screen.
 */
package com.dorritia.yibengbeng.main.frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.adapter.CommFragmentPagerAdapter;
import com.dorritia.yibengbeng.common.ComParamsSet;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 我的订单
 */
public class OrderFrag extends Fragment implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup orderGroup;
	private HorizontalScrollView scrollView;
	private ViewPager viewPager;
	private List<Fragment> list; // fragment集合
	/**
	 * "List" shows the back button and "home" hides it; any other value leaves the layout's
	 * setting.
	 */
	private String type;//判断是否显示返回按钮
	
	
	public OrderFrag() {}
	/**
	 * type is kept in the arguments too, so that a fragment the system rebuilds through the empty
	 * constructor shows or hides the back button as before.
	 */
	public OrderFrag(String type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	private OrderStatusFrag allFrag,finishFrag,fsAssorting,fsChecked,fsDeliverGoods,fsExamineGoods,fsFinanceChecked,fsCancle,prePayFrag;
	private View view;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_order, container, false);
		
		//初始化头布局
		initHeadView();
		initView();
		return view;
	}
	
	// 初始化头布局
	private void initHeadView(){
		// Read from the arguments rather than the field, so that a fragment the system rebuilds
		// gets the value the constructor stored.
		type = getArguments().getString("type");
		ImageView ivBack = (ImageView) view.findViewById(R.id.iv_title_left_back);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title_content_text);
		if(type!=null&&type.equals("List")){
			ivBack.setVisibility(View.VISIBLE);
		}else if(type!=null&&type.equals("home")){
			ivBack.setVisibility(View.GONE);
		}
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.user_centre_my_order);
		
		//返回
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	private void initView() {
		orderGroup = (RadioGroup) view.findViewById(R.id.rg_order_status);
		// Every tab gets its width from the activity before the listener is attached.
		for (int i = 0; i < orderGroup.getChildCount(); i++) {
			View childAt = orderGroup.getChildAt(i);
			ComParamsSet.setOrderTagWidth(getActivity(), childAt);
		}
		orderGroup.setOnCheckedChangeListener(this);

		scrollView = (HorizontalScrollView) view.findViewById(R.id.scroll_order_detail);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager_order);
		initViewPager();
		// Runs after the pager and pages exist because this check calls onCheckedChanged, which
		// moves to page 0 and loads allFrag.
		orderGroup.check(R.id.rb_order_all);

	}

	/**
	 * @title initViewPager
	 * @descriptor 配置ViewPager的切换事件
	 */
	private void initViewPager() {
		//实例各个订单状态的fragment
		list = new ArrayList<Fragment>();
		allFrag = page(0, "");
		prePayFrag = page(1, "1");
		fsDeliverGoods = page(3, "6");
		fsCancle  = page(2, "9");
		finishFrag = page(4, "8");
		
		
		// The add order must match the index given to page() and the cases in both listeners: 0
		// all, 1 pre-pay, 2 fsCancle, 3 deliver, 4 finish.
		list.add(allFrag);
		list.add(prePayFrag);
		list.add(fsCancle);
		list.add(fsDeliverGoods);
		list.add(finishFrag);
		
		viewPager.setAdapter(new CommFragmentPagerAdapter(getChildFragmentManager(), list));
		// Checking a tab here also runs onCheckedChanged, so a swipe reloads the new page; the
		// pager is already on that page, so no second page change follows.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					orderGroup.check(R.id.rb_order_all);
					break;

				case 1:
					orderGroup.check(R.id.rb_order_pre_pay);
					break;
				case 2:
					orderGroup.check(R.id.rb_order_confirm);
					break;
				case 3:
					orderGroup.check(R.id.rb_order_deliver_goods);
					break;
				case 4:
					orderGroup.check(R.id.rb_order_finish);
					break;

				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * The page the system restored at this index under the pager's tag, or a new one for the
	 * status, so the tabs reload the pages that are shown.
	 */
	private OrderStatusFrag page(int index, String status) {
		// This is the tag FragmentPagerAdapter gives a page by default when the item id is its
		// position.
		Fragment restored = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_order + ":" + index);
		return restored != null ? (OrderStatusFrag) restored : new OrderStatusFrag(status, getActivity());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_order_all:
			viewPager.setCurrentItem(0);
			// Checking a tab that is already checked does not call this again, so a page reloads
			// only when the selection changes.
			allFrag.httpPost(1, getString(R.string.loading));
			break;
		case R.id.rb_order_pre_pay:
			viewPager.setCurrentItem(1);
			prePayFrag.httpPost(1, getString(R.string.loading));
			break;
	
		case R.id.rb_order_confirm:
			viewPager.setCurrentItem(2);
			fsCancle.httpPost(1, getString(R.string.loading));
			break;
			
		case R.id.rb_order_deliver_goods:
			viewPager.setCurrentItem(3);
			fsDeliverGoods.httpPost(1, getString(R.string.loading));
			break;
			
		case R.id.rb_order_finish:
			viewPager.setCurrentItem(4);
			finishFrag.httpPost(1, getString(R.string.loading));
			break;
			
		default:
			break;
		}
	}

}
