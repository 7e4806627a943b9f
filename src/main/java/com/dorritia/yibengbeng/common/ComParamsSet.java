package com.dorritia.yibengbeng.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorritia.yibengbeng.util.DensityUtils;
import com.dorritia.yibengbeng.util.DetectTool;

/**
 * Sizes views in proportion to the screen width from DetectTool, so layouts scale across devices;
 * each method needs the view to already have layout params.
 */
public class ComParamsSet {

	/**
	 * adv viewpager 布局高度
	 * @param mActivity
	 * @param flLayout
	 */
	public static void setVpBorderHeight(Activity mActivity, RelativeLayout flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		// Height is 7/15 of the width, e.g. 1080 px wide gives 504 px.
		lp.height = DetectTool.getResolutionX(mActivity) * 7 / 15;
		flLayout.setLayoutParams(lp);
	}

	/**
	 * promotio viewpager 布局高度
	 * @param mActivity
	 * @param flLayout
	 */
	public static void setPromotioVpBorderHeight(Activity mActivity,
			RelativeLayout flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		// 2/5 of the width, e.g. 1080 gives 432.
		lp.height = DetectTool.getResolutionX(mActivity) * 2 / 5;
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * recommend imgview 高度
	 * @param mActivity
	 * @param flLayout
	 */
	public static void setRecommendHeight(Activity mActivity,
			ImageView flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		lp.height = DetectTool.getResolutionX(mActivity) * 1 / 4;
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * home classify imgview 宽高
	 * @param myActivity
	 * @param flLayout
	 */
	public static void setHomeClassifyHeight(Activity myActivity,
			ImageView flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		// Integer division at each step: with 1080 px width and 50 dp = 150 px, (930/2)=465,
		// *3=1395, /5=279, and the view is made square.
		lp.width = (DetectTool.getResolutionX(myActivity) - DensityUtils.dp2px(myActivity, 50)) / 2 * 3 / 5;
		lp.height = lp.width;
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * home activity list imgview 高度
	 * @param myActivity
	 * @param flLayout
	 */
	public static void setActivityListItemHeight(Activity myActivity,
			ImageView flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		lp.height = DetectTool.getResolutionX(myActivity) * 7 / 15;
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * home feature list imgview 高度
	 * @param myActivity
	 * @param flLayout
	 */
	public static void setFeatureListItemHeight(Activity myActivity,
			ImageView flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		// Multiplying before dividing avoids losing precision early; 1080 gives 360.
		lp.height = DetectTool.getResolutionX(myActivity) * 1 / 3 ;
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * recommend view 宽度
	 * @param myActivity
	 * @param flLayout
	 */
	public static void setRecommendWidth(Activity myActivity,
			View flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		lp.width = DetectTool.getResolutionX(myActivity) * 1 / 3 ;
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * home industry 高度
	 * @param myActivity
	 * @param flLayout
	 */
	public static void setIndustryListItemHeight(Activity myActivity,
			ImageView flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		lp.height = DetectTool.getResolutionX(myActivity) * 3 / 5 ;
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * product 高度
	 * @param myActivity
	 * @param flLayout
	 */
	public static void setProductHeight(Activity myActivity,
			ImageView flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		// Two columns sharing the width after a 15 dp margin; 1080 px width with 45 px margin
		// gives 517.
		lp.height = (DetectTool.getResolutionX(myActivity) - DensityUtils.dp2px(myActivity, 15)) / 2  ;
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * 单个商品 高度
	 * @param myActivity
	 * @param flLayout
	 */
	public static void setProductlookHeight(Activity myActivity,
			ImageView flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		// Three per row after 20 dp; 1080 - 60 gives 340.
		lp.height = (DetectTool.getResolutionX(myActivity) - DensityUtils.dp2px(myActivity, 20)) / 3  ;
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * home news 高度
	 * @param myActivity
	 * @param flLayout
	 */
	public static void setNewsItemHeight(Activity myActivity,
			ImageView flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		lp.height = DetectTool.getResolutionX(myActivity) * 1 / 5 ;
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * shop cart recommend 高度
	 * @param myActivity
	 * @param flLayout
	 */
	public static void setShopCartRecommendHeight(Activity myActivity,
			ImageView flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		// Square cells for three per row after 60 dp of gaps; 1080 - 180 gives 300 for both sides.
		lp.height = (DetectTool.getResolutionX(myActivity) - DensityUtils.dp2px(myActivity, 60)) / 3 ;
		lp.width = lp.height;
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * product list 高
	 * @param myActivity
	 * @param flLayout
	 */
	public static void setProductListHeight(Activity myActivity,
			ImageView flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		lp.height = (DetectTool.getResolutionX(myActivity) - DensityUtils.dp2px(myActivity, 50)) / 2;
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * share
	 * @param myActivity
	 * @param flLayout
	 */
	public static void setShare(Activity myActivity,
			ImageView flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		lp.height = (DetectTool.getResolutionX(myActivity) - DensityUtils.dp2px(myActivity, 26)) / 3  ;
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * 商品详情页面产品高度
	 * @param mActivity
	 * @param flLayout
	 */
	public static void setPDProductHeight(Activity mActivity, RelativeLayout flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		// Makes the view square, as tall as the screen is wide.
		lp.height = DetectTool.getResolutionX(mActivity);
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * 食物图片
	 * @param myActivity
	 * @param flLayout
	 */
	public static void setDiningDetailsHeight(Activity myActivity, RelativeLayout flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		// 4/5 of the width, e.g. 1080 gives 864.
		lp.height = DetectTool.getResolutionX(myActivity) * 4 / 5;
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * recommend imgview 高度
	 * @param mActivity
	 * @param flLayout
	 * @param height
	 */
	public static void setRecommendHeight(Context mActivity,
			ImageView flLayout, int height) {
		LayoutParams lp = flLayout.getLayoutParams();
		lp.height = height;
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * recommend imgview 宽度
	 * @param mActivity
	 * @param flLayout
	 * @param width
	 */
	public static void setRecommendWidth(Context mActivity,
			ImageView flLayout, int width) {
		LayoutParams lp = flLayout.getLayoutParams();
		lp.width = width;
		flLayout.setLayoutParams(lp);
	}
	
	/**
	 * 订单标签宽度
	 * @param mActivity
	 * @param flLayout
	 */
	public static void setOrderTagWidth(Activity mActivity, View flLayout) {
		LayoutParams lp = flLayout.getLayoutParams();
		// One fifth of the width, so five tags fit across one row.
		lp.width = DetectTool.getResolutionX(mActivity) / 5;
		flLayout.setLayoutParams(lp);
	}
	
}
