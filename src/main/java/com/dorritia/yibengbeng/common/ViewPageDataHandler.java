/*
 * Builds the pages, titles and indicator dots for an image pager on the product list page from a
 * JSON array of ad items. Each method takes its own len. The three lists match item for item only
 * when every item parses, because getImgList drops bad items one at a time while getTitles returns
 * null on the first failure.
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
 * 商品列表页加载adv数据
 * 
 */

public class ViewPageDataHandler {

	private Context context = null;
	private View view = null;
	private int borderId = -1;

	public ViewPageDataHandler(Context context, LinearLayout pointLinear) {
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
				// String.valueOf turns a non-string imgurl into text, while a missing key throws
				// and skips the item.
				String imageUrl = String.valueOf(item.get("imgurl"));
				BaseApplication.imageLoader.displayImage(imageUrl, imageView, BaseApplication.advOptions);
				imageViews.add(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return imageViews;
	}
	
	/**
	 * 读取每条adv数据的标题，len小于1或解析失败时返回null
	 * @param advArray
	 * @param len
	 * @return
	 */
	public List<String> getTitles(JSONArray advArray, int len) {
		List<String> mList = new ArrayList<String>();
		if (len < 1) {
			return null;
		} else {
			// The try wraps the whole loop, so a failure at index 3 discards titles 0 to 2 as
			// well.
			try {
				for (int i = 0; i < len; i++) {
					mList.add(advArray.getJSONObject(i).getString("name"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return mList;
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
