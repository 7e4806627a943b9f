/*
 * Request codes that pair a screen launch with its returned result, grouped by flow: search,
 * address, cart, payment, order detail and login. Every value is distinct and below 65536.
 */
package com.dorritia.yibengbeng.base;

public class BaseReqCode {

	public static final int MAIN_SEARCH_CODE = 10000; // 主页搜索请求
	
	public static final int SUBMIT_ORDER_ADDS_CODE = 1000; // 提交订单界面添加新地址请求
	
	public static final int ADDRESS_CODE = 1001;	// 收货地址请求
	
	public static final int SHOP_CART_GO = 10001;	// 商品详情页面到购物车页面请求
	public static final int SHOP_CART_BACK = 10002;	// 购物车页面到商品详情页面
	
	public static final int GOTO_PAY = 2000;	// 订单列表付款
	public static final int PAY_SUCCEED = 2001;	// 付款成功
	
	public static final int ORDER_DETAIL_GO = 30001;	// 订单详情返回请求
	public static final int ORDER_DETAIL_BACK = 30002;	// 订单详情返回
	
	public static final int CART_TO_LOGIN = 40001;	// 购物车页面到登录页面
	public static final int LOGIN_SUCCEED = 40002;	// 购物车页面到登录页面后登录成功请求
}
