/*
 * A TextView subclass that adds no behaviour of its own: each constructor hands its arguments
 * unchanged to the matching TextView constructor.
 */
package com.zalsanix.milan.ui.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title bar's text (titleBarTitle in the header layout).
 */
public class HeaderTextView extends TextView {

	public HeaderTextView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this two-argument form with the XML attributes.
	 */
	public HeaderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
