package com.dorritia.yibengbeng.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.main.frag.ShopCartFrag;

/**
 * 购物车界面（从商品详情等页面打开），承载ShopCartFrag
 */
public class ShopCartActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_cart);
		// Only on first creation: after a restore the fragment manager re-adds the saved fragment,
		// and adding another would stack two carts.
		if (savedInstanceState == null) {
			// Any "from" other than "home" shows the back arrow and closes this screen when checkout
			// starts.
			Bundle bundle = new Bundle();
			bundle.putString("from", "activity");
			ShopCartFrag frag = new ShopCartFrag();
			frag.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.fl_shop_cart, frag).commit();
		}
	}
}
