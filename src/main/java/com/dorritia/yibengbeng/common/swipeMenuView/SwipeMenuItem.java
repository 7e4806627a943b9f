/*
 * Holds the look of one menu button; the list view reads these values once, when it builds a row's
 * buttons, so changes to an item afterwards do not reach buttons already built.
 */
package com.dorritia.yibengbeng.common.swipeMenuView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 左滑菜单项：标题、宽度（px）、背景、标题字号（sp）和颜色
 */
public class SwipeMenuItem {
	private String title;
	/**
	 * Used as the button background; null leaves the button with none.
	 */
	private Drawable background;
	/**
	 * Pixel width given to the button; it stays 0 until set, and a menu whose buttons are all 0
	 * wide measures 0 and cannot be swiped open.
	 */
	private int width;
	/**
	 * Applied in sp, so it follows the user's font scale.
	 */
	private int titleSize = 14;
	private int titleColor = Color.WHITE;

	/** The context is not needed by the item itself; the menu views are built by the list. */
	public SwipeMenuItem(Context context) {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
