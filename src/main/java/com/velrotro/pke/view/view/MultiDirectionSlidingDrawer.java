/*
 * Lays out a handle child and a content child that slide together along one axis, with the handle
 * position mPos as the moving state. onLayout and each drag or animation step call moveTo, which
 * clamps mPos between the open and closed positions and places the content directly behind the
 * handle. A touch that starts on the handle is intercepted and tracked. On release, a tap toggles,
 * a fast fling settles in its direction and a slow drag settles at the nearer end. settle either
 * jumps or animates, and setExpanded fires the open or close listener only when the state really
 * changes. Both child ids must be given as attributes and found among the children, or the
 * constructor or onFinishInflate throws.
 */
package com.velrotro.pke.view.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.gizwits.pke.R;

/**
 * 抽屉：由 handle 和 content 两个子控件组成，拖动或点击 handle 打开/关闭 content，
 * 可从四个方向滑出（attrs.xml 里的 MultiDirectionSlidingDrawer 属性）。
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	/**
	 * Direction codes from the attribute. Any other value, such as 3, gives a horizontal drawer
	 * that is not inverted, closed at the right edge and opened leftward.
	 */
	private static final int TOP_TO_BOTTOM = 0;
	private static final int BOTTOM_TO_TOP = 1;
	private static final int LEFT_TO_RIGHT = 2;
	private static final int ANIMATION_DURATION = 300;

	private final int mHandleId;
	private final int mContentId;
	private View mHandle;
	private View mContent;
	private final boolean mVertical;
	// true：关闭时抽屉在上边/左边，向下/向右拉开
	private final boolean mInvert;
	/**
	 * mBottomOffset pushes the closed handle that far past its edge, so a positive value hides
	 * part of it; mTopOffset keeps the open handle that far from the opposite edge.
	 */
	private final int mBottomOffset;
	private final int mTopOffset;
	private final boolean mAllowSingleTap;
	private final boolean mAnimateOnClick;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;

	private boolean mExpanded;
	private boolean mTracking;
	private boolean mMoved;
	// handle 在滑动方向上的位置
	private int mPos;
	/**
	 * mDownPos and mDownCoord record the handle position and finger coordinate at ACTION_DOWN, so
	 * a drag moves the handle by the finger's total distance from there.
	 */
	private int mDownPos;
	private float mDownCoord;
	private VelocityTracker mVelocityTracker;
	private ValueAnimator mAnimator;
	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MultiDirectionSlidingDrawer, defStyle, 0);
		int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, BOTTOM_TO_TOP);
		// Directions 0 and 1 are vertical; 0 and 2 are inverted, closed at the top or left.
		mVertical = direction == TOP_TO_BOTTOM || direction == BOTTOM_TO_TOP;
		mInvert = direction == TOP_TO_BOTTOM || direction == LEFT_TO_RIGHT;
		mBottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
		mTopOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
		mAllowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		mAnimateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		a.recycle();
		if (mHandleId == 0 || mContentId == 0) {
			throw new IllegalArgumentException("The handle and content attributes are required");
		}
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		mOnDrawerOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		mOnDrawerCloseListener = onDrawerCloseListener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		if (mHandle == null || mContent == null) {
			throw new IllegalArgumentException("The handle or content child is missing");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		// content 占满 handle 打开后剩下的空间
		if (mVertical) {
			// A 1000 px tall drawer with a 60 px handle and mTopOffset 40 gives the content 900
			// px, the room left behind an open handle.
			int contentHeight = Math.max(0, height - mHandle.getMeasuredHeight() - mTopOffset);
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		} else {
			int contentWidth = Math.max(0, width - mHandle.getMeasuredWidth() - mTopOffset);
			mContent.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// mPos is recomputed from mExpanded only when no drag or animation owns it, so a relayout
		// during a drag keeps the handle under the finger.
		if (!mTracking && (mAnimator == null || !mAnimator.isRunning())) {
			mPos = mExpanded ? openPos() : closedPos();
		}
		moveTo(mPos);
	}

	private int handleSize() {
		return mVertical ? mHandle.getMeasuredHeight() : mHandle.getMeasuredWidth();
	}

	private int openPos() {
		int length = mVertical ? getHeight() : getWidth();
		return mInvert ? length - handleSize() - mTopOffset : mTopOffset;
	}

	private int closedPos() {
		int length = mVertical ? getHeight() : getWidth();
		return mInvert ? -mBottomOffset : length - handleSize() + mBottomOffset;
	}

	/**
	 * 把 handle 放到 pos（限制在打开和关闭的位置之间），content 紧贴在 handle 后面
	 */
	private void moveTo(int pos) {
		// The bounds are taken as min and max because the open position is the smaller one when
		// not inverted and the larger one when inverted. With open 0 and closed 940, a pos of 1200
		// becomes 940.
		mPos = Math.max(Math.min(openPos(), closedPos()), Math.min(Math.max(openPos(), closedPos()), pos));
		int handleSize = handleSize();
		int contentSize = mVertical ? mContent.getMeasuredHeight() : mContent.getMeasuredWidth();
		// When inverted the content lies before the handle and ends at mPos; otherwise it starts
		// right after the handle.
		int contentPos = mInvert ? mPos - contentSize : mPos + handleSize;
		if (mVertical) {
			// The handle is centered across the drawer; the content starts at the left edge with
			// its measured width.
			int left = (getWidth() - mHandle.getMeasuredWidth()) / 2;
			mHandle.layout(left, mPos, left + mHandle.getMeasuredWidth(), mPos + handleSize);
			mContent.layout(0, contentPos, mContent.getMeasuredWidth(), contentPos + contentSize);
		} else {
			int top = (getHeight() - mHandle.getMeasuredHeight()) / 2;
			mHandle.layout(mPos, top, mPos + handleSize, top + mHandle.getMeasuredHeight());
			mContent.layout(contentPos, 0, contentPos + contentSize, mContent.getMeasuredHeight());
		}
		invalidate();
	}

	private boolean isInHandle(MotionEvent ev) {
		Rect frame = new Rect();
		mHandle.getHitRect(frame);
		return frame.contains((int) ev.getX(), (int) ev.getY());
	}

	/**
	 * Intercepts only an ACTION_DOWN on the handle, so the children never see that touch and its
	 * later events go to onTouchEvent; touches elsewhere still reach the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 按在 handle 上的触摸由抽屉自己处理
		return ev.getActionMasked() == MotionEvent.ACTION_DOWN && isInHandle(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// 不在 handle 上的触摸交给下面的控件（例如地图）
			if (!isInHandle(ev)) {
				return false;
			}
			// Cancelling stops the animation where it is, and its end listener then leaves
			// mExpanded unchanged unless mPos had already reached the target.
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			mTracking = true;
			mMoved = false;
			mDownCoord = mVertical ? ev.getY() : ev.getX();
			mDownPos = mPos;
			mVelocityTracker = VelocityTracker.obtain();
		}
		if (!mTracking) {
			return false;
		}
		mVelocityTracker.addMovement(ev);
		if (action == MotionEvent.ACTION_MOVE) {
			float delta = (mVertical ? ev.getY() : ev.getX()) - mDownCoord;
			// Movement starts only once the finger passes the touch slop, so jitter during a tap
			// does not move the handle; after that, the handle follows the full delta, slop
			// distance included.
			if (Math.abs(delta) > mTouchSlop) {
				mMoved = true;
			}
			if (mMoved) {
				moveTo(mDownPos + (int) delta);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTracking = false;
			mVelocityTracker.computeCurrentVelocity(1000);
			// Velocity is in pixels per second, positive down or right. A fling opens when it
			// heads toward the open position, so in an inverted drawer, where openPos is the
			// larger, a positive velocity opens.
			float velocity = mVertical ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (!mMoved) {
				// 单击 handle：切换打开/关闭
				boolean toggle = mAllowSingleTap && action == MotionEvent.ACTION_UP;
				// ACTION_CANCEL, or a tap while single taps are disabled, settles back to the
				// current state; otherwise the tap flips it, so with mExpanded false and toggle
				// true, open is true.
				settle(toggle != mExpanded, mAnimateOnClick);
			} else if (Math.abs(velocity) > mMinFlingVelocity) {
				// 快速滑动：朝滑动的方向打开或关闭
				settle((velocity > 0) == (openPos() > closedPos()), true);
			} else {
				// A slow drag settles at the nearer end; with open 0 and closed 940, a handle at
				// 400 opens and one at 500 closes.
				settle(Math.abs(mPos - openPos()) < Math.abs(mPos - closedPos()), true);
			}
		}
		return true;
	}

	/**
	 * 移动到打开或关闭的位置，到达后通知监听
	 */
	private void settle(final boolean open, boolean animate) {
		final int target = open ? openPos() : closedPos();
		if (!animate) {
			moveTo(target);
			setExpanded(open);
			return;
		}
		// The animation starts from the current mPos, so a drag released midway continues from
		// where the finger left the handle.
		mAnimator = ValueAnimator.ofInt(mPos, target);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// 被新的触摸打断时不改变状态
				if (mPos == target) {
					setExpanded(open);
				}
			}
		});
		mAnimator.start();
	}

	/**
	 * A repeat of the current state is ignored, so the listeners hear only real changes.
	 */
	private void setExpanded(boolean expanded) {
		if (expanded == mExpanded) {
			return;
		}
		mExpanded = expanded;
		if (expanded && mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		} else if (!expanded && mOnDrawerCloseListener != null) {
			mOnDrawerCloseListener.onDrawerClosed();
		}
	}
}
