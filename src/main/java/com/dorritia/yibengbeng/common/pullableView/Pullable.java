package com.dorritia.yibengbeng.common.pullableView;

/**
 * 自定义View，抽象化是否能下拉刷新和上拉加载更多 接口
 * 
 */
public interface Pullable {

	/**
	 * 获取是否能够下拉的标志
	 * 
	 * @return
	 */
	public boolean canPullDown();

	/**
	 * 获取是否能够上拉的标志
	 * 
	 * @return
	 */
	public boolean canPullUp();

	/**
	 * 设置是否能够下拉的标志
	 * 
	 */
	public void setPullDown(boolean pull);

	/**
	 * 设置是否能够上拉的标志
	 * 
	 */
	public void setPullUp(boolean pull);

}
