package com.zalsanix.milan.ui.wheel.widget;

/**
 * Told when a drag on a WheelView starts and when it is released.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
