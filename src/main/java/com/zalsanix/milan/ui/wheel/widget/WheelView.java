/*
 * A vertical picker that draws the adapter's items as text rows of fixed height and highlights the
 * middle row, which always holds the current item. onMeasure sizes the view from the widest item
 * and the row count, and onDraw lays the items out around currentItem. onTouchEvent turns vertical
 * drag distance into whole rows. It moves the wheel only through setCurrentItem, which clamps the
 * index, notifies the changing listeners and redraws. The scrolling listeners are told when a drag
 * first moves and again when it ends.
 */
package com.zalsanix.milan.ui.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: shows the adapter's items in visibleItems rows, the current one in the
 * middle row and marked. Dragging up or down moves the current item one row per row height.
 */
public class WheelView extends View {

	/**
	 * Null until setAdapter is called. Measuring, drawing and touch handling all check for null
	 * first.
	 */
	private ArrayWheelAdapter<?> adapter;
	/**
	 * The middle row is visibleItems / 2. With 5 that is row 2; with 4 it is also row 2, the lower
	 * of the two central rows.
	 */
	private int visibleItems = 5;
	/**
	 * Reset to 0 by setAdapter and kept within the adapter's range by setCurrentItem.
	 */
	private int currentItem = 0;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private Paint textPaint;
	private Paint markPaint;
	/**
	 * Twice the text size. For example, 20 px text gives 40 px rows.
	 */
	private float itemHeight;

	private boolean isScrolling = false;
	/**
	 * Drag position and item are taken at ACTION_DOWN. Each move works out the target from these
	 * starting values rather than from the last move, so rounding errors never add up.
	 */
	private float dragStartY;
	private int dragStartItem;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				context.getResources().getDisplayMetrics()));
		markPaint = new Paint();
		markPaint.setColor(Color.rgb(255, 204, 0));
		itemHeight = textPaint.getTextSize() * 2;
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// The reset assigns the field directly, so no changing listener hears about it.
		currentItem = 0;
		// Layout is requested again because the measured width depends on the widest item.
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item at index, kept within the adapter's items, and tells the changing
	 * listeners when it differs from the current one.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamping example with 7 items: 9 becomes 6 and -2 becomes 0.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		// An unchanged index triggers neither callbacks nor a redraw, so repeated move events at
		// the same row stay quiet.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				width = Math.max(width, textPaint.measureText(adapter.getItem(i)));
			}
		}
		// For example, 5 rows of 40 px give 200 px plus vertical padding.
		int height = (int) (visibleItems * itemHeight) + getPaddingTop() + getPaddingBottom();
		// Width is the widest item's text plus one row height of margin on each side. With a
		// widest item of 100 px and 40 px rows, that is 180 px plus padding. resolveSize lets the
		// parent's spec cap or fix this.
		setMeasuredDimension(resolveSize((int) (width + 2 * itemHeight) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int middle = visibleItems / 2;
		float top = getPaddingTop();
		float centerX = getWidth() / 2f;
		// The highlight is drawn first so the text lands on top of it, and it is drawn even when
		// there is no adapter.
		canvas.drawRect(0, top + middle * itemHeight, getWidth(), top + (middle + 1) * itemHeight, markPaint);
		if (adapter == null) {
			return;
		}
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// Centres the text vertically within a row, since ascent is negative. With 40 px rows,
		// ascent -18 and descent 5, the baseline is (40 + 18 - 5) / 2 = 26.5.
		float baseline = (itemHeight - metrics.ascent - metrics.descent) / 2;
		for (int row = 0; row < visibleItems; row++) {
			// Row indices outside the adapter are left blank. With currentItem 0 and middle 2,
			// rows 0 and 1 map to -2 and -1, so the first item appears in the middle row.
			int index = currentItem - middle + row;
			if (index >= 0 && index < adapter.getItemsCount()) {
				canvas.drawText(adapter.getItem(index), centerX, top + row * itemHeight + baseline, textPaint);
			}
		}
	}

	/**
	 * A drag moves the content with the finger: dragging up brings the following items to the
	 * middle row.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragStartY = event.getY();
			dragStartItem = currentItem;
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// The distance is positive when the finger moves up.
			float distance = dragStartY - event.getY();
			// The start event fires on the first move, not on the down, so a tap without movement
			// tells the scrolling listeners nothing.
			if (!isScrolling) {
				isScrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			// With 40 px rows, dragging up 50 px gives round(1.25) = 1 row forward, and 60 px
			// gives round(1.5) = 2.
			setCurrentItem(dragStartItem + Math.round(distance / itemHeight));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isScrolling) {
				isScrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			return true;
		}
		// Any other action goes to the default View handling.
		return super.onTouchEvent(event);
	}
}
