package com.zalmevik.remindsms.util;

/**
 * Wheel scrolled listener interface.
 * 滚轮滚动监听器的接口类
 */
public interface OnWheelScrollListener
{
	/**
	 * 当滚轮开始滚动时的回调
	 */
	void onScrollingStarted(WheelView wheel);
	/**
	 * 当滚轮结束滚动时的回调
	 */
	void onScrollingFinished(WheelView wheel);
}
