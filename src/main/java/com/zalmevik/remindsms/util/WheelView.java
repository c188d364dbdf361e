package com.zalmevik.remindsms.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel. The current item is drawn in the middle with the label after it, and
 * its neighbours above and below. Each item height (ITEM_HEIGHT_DP) of vertical drag moves the
 * current item by one: dragging up shows the next item, dragging down the previous one. A cyclic
 * wheel wraps around its ends, any other stops at them.
 */
public class WheelView extends View {

	private static final String TAG = "WheelView";
	/** Height of one item row, in dp. */
	private static final int ITEM_HEIGHT_DP = 50;

	/** Text size of the items, in sp. The dialogs set it after building the wheel. */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private boolean isCyclic;
	private String label;
	private int currentItem;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	// Touch y at which the last whole step was taken, and the drag left over since then.
	private float lastY;
	private float dragOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Sets the items. A current item past the end of the new adapter moves to its last item.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter.getItemsCount();
		if (currentItem >= count) {
			setCurrentItem(count - 1);
		}
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/** Text drawn after the current item, e.g. 年. */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Selects the item at index: wrapped into range when cyclic, clamped otherwise. The changing
	 * listeners are told when the item changes. animated is ignored; the wheel jumps straight there.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			Log.v(TAG, "current item " + old + " -> " + index);
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragOffset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// On release a drag of more than half an item counts as a step.
			float rows = (lastY - event.getY()) / itemHeight;
			int steps = event.getAction() == MotionEvent.ACTION_UP ? Math.round(rows) : (int) rows;
			if (steps != 0) {
				lastY -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
			dragOffset = event.getAction() == MotionEvent.ACTION_UP ? 0 : event.getY() - lastY;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			dragOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		int count = adapter.getItemsCount();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;

		// Band behind the current item.
		paint.setColor(0x22000000);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);

		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
				getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		float toBaseline = -(paint.ascent() + paint.descent()) / 2;
		int around = getHeight() / itemHeight / 2 + 1;
		for (int i = -around; i <= around; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + dragOffset + toBaseline;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, centerX, y, paint);
			if (i == 0 && label != null) {
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, centerX + paint.measureText(text) / 2 + 4 * density, y, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
	}
}
