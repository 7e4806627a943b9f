/*
 * Builds the pages and indicator dots for an image pager on the product detail page from a JSON
 * array of ad items. getImgList inflates one layout per item and loads its imgurl through the
 * shared image loader with advOptions, while getDots refills the pointLinear row. Pages and dots
 * line up only when every item parses, since getDots makes len dots regardless.
 */
package com.dorritia.yibengbeng.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页加载adv数据
 * 
 */

public class PDViewPageDataHandler {

	private Context context = null;
	private View view = null;
	private int borderId = -1;

	public PDViewPageDataHandler(Context context, LinearLayout pointLinear) {
		this.context = context;
		this.pointLinear = pointLinear;
	}

	/**
	 * 为每条adv数据生成一个图片页面，解析失败的条目跳过
	 * @param advArray
	 * @param len
	 * @return
	 */
	public List<View> getImgList(JSONArray advArray, int len) {
		List<View> imageViews = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(context);
		imageViews.clear();
		// len is not checked against the array size; an index past the end makes getJSONObject
		// throw, and the catch moves on to the next index.
		for (int i = 0; i < len; i++) {
			try {
				JSONObject item = advArray.getJSONObject(i);
				View view = inflater.inflate(R.layout.item_viewpager_image, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.item_viewpager_image);
				// Tags each image with its position as text, for example "0" and "1".
				imageView.setTag(i + "");
				String imageUrl = String.valueOf(item.get("imgurl"));
				BaseApplication.imageLoader.displayImage(imageUrl, imageView, BaseApplication.advOptions);
				imageView.setOnClickListener(null);
				imageViews.add(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return imageViews;
	}

	private LinearLayout pointLinear;

	/**
	 * 初始化底部小点
	 */
	public List<ImageView> getDots(int len) {
		/** 装载点的集合 */
		List<ImageView> dots = new ArrayList<ImageView>();
		// A len of 0 or less still yields one selected dot.
		if (len < 1) {
			dots.add(getDotView(0));
		} else {
			for (int i = 0; i < len; i++) {
				dots.add(getDotView(i));
			}
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 10, 0);
		// Clearing first means a second call replaces the row instead of appending to it.
		pointLinear.removeAllViews();
		for (int j = 0; j < dots.size(); j++)
			pointLinear.addView(dots.get(j), layoutParams);
		return dots;
	}

	// 第一个点显示选中效果
	private ImageView getDotView(int i) {
		ImageView aniView = new ImageView(context);
		if (i == 0) {
			aniView.setBackgroundResource(R.drawable.feature_point_cur_img);
		} else {
			aniView.setBackgroundResource(R.drawable.feature_point_img);
		}
		return aniView;
	}

}
