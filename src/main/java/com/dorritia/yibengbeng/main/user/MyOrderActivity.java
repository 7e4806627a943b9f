/*
 * Hosts the member's order screen: on creation it puts an OrderFrag built with "List" into the
 * fl_order container.
 */
package com.dorritia.yibengbeng.main.user;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.main.frag.OrderFrag;

/**
 * 我的订单父级容器activity
 * ClassName:MyOrderActivity
 */
public class MyOrderActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_order);
        initView();
    }

    private void initView() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        OrderFrag fragment = new OrderFrag("List");
        // replace, rather than add, means any fragment already in fl_order is swapped out, and the
        // new one can later be found by the tag "orderList".
        transaction.replace(R.id.fl_order, fragment, "orderList");
        transaction.commit();
    }
}
