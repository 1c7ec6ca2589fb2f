/*
 * Draws adapter items as a vertical wheel and turns touches into a pixel offset around
 * currentItem. Drags go through the gesture listener into doScroll, which folds whole item heights
 * of offset into currentItem. Flings and snaps run the animation runnable, which feeds Scroller
 * deltas into the same doScroll. A finished fling calls justify to snap to the nearest item, and a
 * finished snap calls finishScrolling, which notifies listeners. isScrollingPerformed pairs each
 * onScrollingStarted with one onScrollingFinished, and isJustifying tells the runnable which of
 * the two phases is running.
 */
package com.velrotro.pke.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示 visibleItems 项，中间一项是当前项；手指拖动或快速滑动来滚动，
 * 停下后对齐到最近的一项，然后通知 OnWheelScrollListener.onScrollingFinished。
 */
public class WheelView extends View {

	/**
	 * Length of the justify snap in milliseconds.
	 */
	private static final int SCROLL_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	// 内容相对当前项的偏移（像素），向下为正
	private int scrollingOffset;
	/**
	 * Set by the first scroll of a gesture and cleared in finishScrolling, so listeners hear
	 * started once and finished only after a start.
	 */
	private boolean isScrollingPerformed;
	/**
	 * True while the Scroller runs a snap rather than a fling. The runnable then ends the scroll
	 * instead of snapping again, and doScroll leaves the snap running at an end stop.
	 */
	private boolean isJustifying;
	/**
	 * Last Scroller y read by the runnable. Flings and snaps both start the Scroller at 0, so this
	 * is reset to 0 before each one.
	 */
	private int lastScrollY;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(2);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// adapter must not be null here. An index past the new count falls back to 0: currentItem
		// 30 with a 24-item adapter becomes 0.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = 0;
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * 设置当前项，超出范围时（非循环）不改变
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps cyclic indexes into range: -1 with 12 items gives (-1 + 12) % 12 = 11, and 25
			// gives 1.
			index = (index % count + count) % count;
		}
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	public String getCurrentText() {
		return adapter == null ? null : adapter.getItem(currentItem);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
			int maxLength = adapter == null ? -1 : adapter.getMaximumLength();
			// Allows two '0' widths per character of the widest label, with at least four
			// characters, so a 2-character label still gets 8 zero widths.
			int wanted = (int) (textPaint.measureText("0") * Math.max(maxLength, 4) * 2);
			width = widthMode == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			// Each item gets twice the text size, so 5 visible items ask for 10 text heights.
			int wanted = (int) (textPaint.getTextSize() * 2) * visibleItems;
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		int count = adapter.getItemsCount();
		// ascent is negative, so this moves the baseline down by half the glyph height, centring
		// the text on y.
		float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
		// Draws one extra row beyond each edge so items sliding in are visible: 5 visible items
		// draw rows -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			// On a non-cyclic wheel, indexes outside the range go to the adapter unchanged. The
			// adapters in this package return null for them, and the null check skips them.
			if (isCyclic && count > 0) {
				index = (index % count + count) % count;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// 离中间越远越淡
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (half + 0.5f)));
			// Alpha falls from 255 at the centre to 255 * (1 - 0.8) = 51 at full distance.
			textPaint.setColor(Color.argb((int) (255 * (1 - distance * 0.8f)), 0x33, 0x33, 0x33));
			canvas.drawText(text, getWidth() / 2f, y + textOffset, textPaint);
		}
		// 当前项上下两条线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		// Stops a scrolling parent from taking over the drag once the finger is down.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// flung is true only on a release the detector reports as handled, which with this
		// listener is a fling. That release is left to the animation, which justifies when the
		// fling ends.
		boolean flung = gestureDetector.onTouchEvent(event)
				&& event.getActionMasked() == MotionEvent.ACTION_UP;
		if ((event.getActionMasked() == MotionEvent.ACTION_UP
				|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) && !flung) {
			// Any other release, or a cancel, snaps at once.
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during a fling or snap stops it, so the finger takes over at the current
			// offset.
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
				removeCallbacks(animation);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the old position minus the new one, so a downward drag gives a positive
			// delta.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			isJustifying = false;
			// Starts at 0 with effectively unbounded limits. On a non-cyclic wheel, doScroll cuts
			// the fling off at either end.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			postOnAnimation(animation);
			return true;
		}
	};

	/**
	 * 惯性滚动和对齐的每一帧
	 */
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			// Turns the Scroller's absolute y into the movement since the last frame.
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// Reposts while the Scroller runs. A finished snap ends the scroll, and a finished or
			// cut-off fling snaps to the nearest item.
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else if (isJustifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		isJustifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	private int getItemHeight() {
		// Kept at least 1 so doScroll never divides by zero before layout gives the view a height.
		return Math.max(1, getHeight() / visibleItems);
	}

	/**
	 * 滚动到最近的一项
	 */
	private void justify() {
		// Stops any fling or snap in progress before starting a new snap.
		removeCallbacks(animation);
		scroller.forceFinished(true);
		// Already aligned, so it ends at once; listeners are told only if a scroll had started.
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		int itemHeight = getItemHeight();
		int distance = -scrollingOffset;
		// Snaps back if within half an item, otherwise on to the neighbour. With itemHeight 40,
		// offset 15 gives distance -15, and offset 30 gives 40 - 30 = 10; doScroll then turns
		// offset 40 into one item step with offset 0.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			distance = (scrollingOffset > 0 ? itemHeight : -itemHeight) - scrollingOffset;
		}
		lastScrollY = 0;
		isJustifying = true;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		postOnAnimation(animation);
	}

	/**
	 * 内容移动 delta 像素，每移过一项当前项就变一次；不循环时停在第一项/最后一项
	 */
	private void doScroll(int delta) {
		int count = adapter.getItemsCount();
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Integer division truncates toward zero. With itemHeight 40, offset 50 gives steps 1, pos
		// currentItem - 1 and offset 10; offset -50 gives pos currentItem + 1 and offset -10.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		int offset = scrollingOffset - steps * itemHeight;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else if ((pos <= 0 && (pos < 0 || offset > 0))
				|| (pos >= count - 1 && (pos > count - 1 || offset < 0))) {
			// 到头了：停在这一项，惯性滚动也停下
			pos = pos <= 0 ? 0 : count - 1;
			offset = 0;
			// A snap is left running so it still ends through finishScrolling; only a fling is cut
			// off.
			if (!isJustifying) {
				scroller.forceFinished(true);
			}
		}
		currentItem = pos;
		scrollingOffset = offset;
		invalidate();
	}
}
