/*
 * Shows one product as two vertically stacked fragments in a DragLayout, keyed by the "pid" extra
 * of the launching intent. The detail fragment does the product work, and the buy, add-to-cart and
 * collection buttons only forward to it. The second fragment is filled only when the user drags to
 * the next page, using whatever productDetail holds at that moment. The title bar either closes
 * the screen or opens ShopCartActivity.
 */
package com.dorritia.yibengbeng.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.common.verticalslide.DragLayout;
import com.dorritia.yibengbeng.main.frag.ProductDetailFrag;
import com.dorritia.yibengbeng.main.frag.ProductDetailMoreFrag;

public class ProductDetailActivity extends FragmentActivity implements View.OnClickListener {
	private ProductDetailFrag detailFrag;
	private ProductDetailMoreFrag moreFrag;
	/**
	 * Public and never assigned in this file; onDragNext passes its value at drag time, which is
	 * null if nothing has set it.
	 */
	public String productDetail;
	private TextView tvBuy, tvAddShopcart;
	private String pid;
	public CheckBox tvCollection;
	public boolean isCollection = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_product_detail);
		initHeadView();
		initView();
	}

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_content_text);
		RelativeLayout rlShopcart = (RelativeLayout) findViewById(R.id.rel_title_right_cart);
		rlShopcart.setVisibility(View.VISIBLE);
		rlShopcart.setOnClickListener(this);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.product_detail);
		ivBack.setOnClickListener(this);

	}

	private void initView() {
		pid = getIntent().getStringExtra("pid");
		DragLayout dragLayout = (DragLayout) findViewById(R.id.draglayout_product_detail);

		// The detail fragment is built with the pid, so the "pid" extra must be set before this
		// activity starts; if it is missing, null is passed through. Fragments the system restores
		// are taken up again instead of adding new ones over them.
		detailFrag = (ProductDetailFrag) getSupportFragmentManager().findFragmentById(R.id.fl_product_detail_first);
		moreFrag = (ProductDetailMoreFrag) getSupportFragmentManager().findFragmentById(R.id.fl_product_detail_second);
		// Only a missing detail fragment leads to creating both fragments; after a restore, the
		// pair found by container id is reused.
		if (detailFrag == null) {
			detailFrag = new ProductDetailFrag(this, pid);
			moreFrag = new ProductDetailMoreFrag();
			getSupportFragmentManager().beginTransaction().add(R.id.fl_product_detail_first, detailFrag)
					.add(R.id.fl_product_detail_second, moreFrag).commit();
		}

		dragLayout.setNextPageListener(new DragLayout.ShowNextPageNotifier() {

			@Override
			public void onDragNext() {
				moreFrag.initView(productDetail);
			}
		});
		tvCollection = (CheckBox) findViewById(R.id.rb_product_detail_collection);
		tvBuy = (TextView) findViewById(R.id.tv_product_detail_to_buy);
		tvAddShopcart = (TextView) findViewById(R.id.tv_product_detail_add_to_shopcart);
		tvBuy.setOnClickListener(this);
		tvAddShopcart.setOnClickListener(this);
		tvCollection.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both cart actions pass a fixed argument of 1 and do nothing if detailFrag was never set.
		case R.id.tv_product_detail_to_buy:
			if (detailFrag != null) {
				detailFrag.toShopCart(1);
			}
			break;

		case R.id.tv_product_detail_add_to_shopcart:
			if (detailFrag != null) {
				detailFrag.addShopCart(1);
			}

			break;
		case R.id.iv_title_left_back:
			finish();
			break;
		case R.id.rel_title_right_cart:
			// Opens the cart on top of this screen without finishing it, so back returns here.
			Intent intent = new Intent(this, ShopCartActivity.class);
			startActivity(intent);
			break;

		case R.id.rb_product_detail_collection:
			// A CheckBox toggles before its click listener runs, so isChecked here is the state
			// the tap just produced: checked adds the collection and unchecked cancels it.
			if (tvCollection.isChecked()) {
				detailFrag.addCollection();
			} else {
				detailFrag.cancelCollection();
			}
			break;

		default:
			break;
		}

	}

}
