/*
 * Callback that gets an ObservableScrollView's new and previous x and y scroll offsets.
 */
package com.dorritia.yibengbeng.common.listener;

import com.dorritia.yibengbeng.common.cusview.ObservableScrollView;

/**
 * 滚动监听
 * 
 * 
 */
public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    
}
