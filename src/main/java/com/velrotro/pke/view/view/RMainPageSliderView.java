/*
 * Draws a draggable thumb over a background bitmap, with an icon centered on the thumb, and
 * reports to a SliderListener once the thumb is pushed all the way up. The resource setters must
 * run before init(), which loads the five bitmaps, sizes the view to the background and puts the
 * thumb at rest. onTouchEvent moves the thumb up from its rest position while shrinking it toward
 * 0.9. On release it either springs back through startReleaseAnimation or, if the top was reached,
 * plays startUpAnimation, whose end lights the icon and, through hd 200 ms later, calls
 * sliderIsDown. onDraw reads drawX, drawY, scale and the two light flags that all of these update.
 */
package com.velrotro.pke.view.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.velrotro.pke.utility.AppsPxUtil;
import com.velrotro.pke.utility.ImageFactory;
import com.velrotro.pke.view.listener.SliderListener;

/**
 * 
 * @desc: 侧滑View
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RMainPageSliderView extends RelativeLayout {
	/**
	 * Resource ids for the thumb, pressed thumb, icon, background and pressed icon. They are read
	 * only by init(), so the setters must be called before it.
	 */
	private int thumb;
	private int thumbdown;
	private int icon;
	private int background;
	private int iconDown;
	private Bitmap slipopenBtn;
	private Bitmap slipopenBg;
	private float x, y;
	private Bitmap slipopenDown;
	/**
	 * Y of the accepted press; every move and the release measure the drag distance from it.
	 */
	private float downY;
	private boolean isLight;
	public SliderListener sliderListener;
	private Bitmap bmpIcon;
	private Bitmap bmpIconDown;
	private boolean isIconLight;
	/**
	 * Runs on the looper of the thread that created the view. The message sent 200 ms after the up
	 * animation ends turns the icon back to normal and notifies the listener.
	 */
	private Handler hd = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			isIconLight = false;
			invalidate();
			if (sliderListener != null) {
				sliderListener.sliderIsDown(RMainPageSliderView.this);
			}
		}
	};
	private Paint paint;
	/**
	 * drawX and drawY are the thumb's offset before scaling. drawY rests at background height
	 * minus thumb height (the travel range) and reaches 0 at the top. drawX changes only in Right
	 * mode, between 0 and 20.
	 */
	private float drawX;
	private float drawY;
	private boolean isCanSlide;
	private Matrix matrix;
	public enum Mode {
		Left, Right
	}
	public Mode mMode = Mode.Left;
	/**
	 * Thumb scale, 1 at rest and 0.9 at the top of travel.
	 */
	private float scale = 1.0f;
	public RMainPageSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		matrix = new Matrix();
	}
	/**
	 * 适配并加载图片
	 */
	public void init() {
		float factor = 1.2f;
		int[] filterBg = AppsPxUtil.fitSize(getContext(), 75*factor, 170*factor);
		slipopenBg = ImageFactory.getInstance().getBitmap(getResources(), background, 1, filterBg[0], filterBg[1]);
		int[] filterBtn = AppsPxUtil.fitSize(getContext(), 75*factor, 133*factor);
		slipopenBtn = ImageFactory.getInstance().getBitmap(getResources(), thumb, 1, filterBtn[0], filterBtn[1]);
		slipopenDown = ImageFactory.getInstance().getBitmap(getResources(), thumbdown, 1, filterBtn[0], filterBtn[1]);
		bmpIcon = ImageFactory.getInstance().getBitmap(getResources(), icon, 1);
		bmpIconDown = ImageFactory.getInstance().getBitmap(getResources(), iconDown, 1);
		//适配布局
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		// Needs layout params to exist already; the view is sized to match the background bitmap.
		layoutParams.width = slipopenBg.getWidth();
		layoutParams.height = slipopenBg.getHeight();
		setLayoutParams(layoutParams);
		//背景图片是参照物，绘制并计算
		drawY = slipopenBg.getHeight() - slipopenBtn.getHeight();
	}
	/**
	 * 计算小图片显示的坐标
	 * @return
	 */
	public float[] computeIconPosition() {
		int btnWidth = slipopenBtn.getWidth();
		int btnHeight = slipopenBtn.getHeight();
		int iconWidth = bmpIcon.getWidth();
		int iconHeight = bmpIcon.getHeight();
		// Centers the icon on the unscaled thumb using integer halves; the icon itself is never
		// scaled. A thumb of 100x200 and an icon of 41x40 add 29 and 80 to drawX and drawY.
		float[] fs = {(btnWidth - iconWidth)/2 + drawX, drawY + (btnHeight - iconHeight) / 2};
		return fs;
	}
	/**
	 * 绘制
	 * 
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Translation is applied before scaling, so the thumb lands at scale times drawX and drawY
		// and shrinks toward the view's top-left corner.
		matrix.reset();
		matrix.setScale(scale, scale);
		matrix.preTranslate(drawX, drawY);
		
		//绘制背景图片
		if (slipopenBg != null) {
			canvas.drawBitmap(slipopenBg, 0, 0, paint);
		}
		//绘制按钮图片
		if (!isLight) {
			canvas.drawBitmap(slipopenBtn, matrix, paint);
		}else {
			canvas.drawBitmap(slipopenDown, matrix, paint);
		}
		//绘制小图片
		float[] fs = computeIconPosition();
		if (!isIconLight) {
			canvas.drawBitmap(bmpIcon, fs[0], fs[1], paint);
		}else {
			canvas.drawBitmap(bmpIconDown, fs[0], fs[1], paint);
		}
	}
	/**
	 * 处理拖动手势
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		x = event.getX();
		y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A press counts only inside the thumb's rest area: the bottom strip of the
			// background, as tall as the thumb.
			if (x > 0 && x < slipopenBg.getWidth() && y > (slipopenBg.getHeight() - slipopenBtn.getHeight()) && y < slipopenBg.getHeight()) {
				isCanSlide = true;
				downY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isCanSlide) {
				// Moving down keeps the thumb at rest, while moving up lifts it by the drag
				// distance and shrinks it linearly. With a background of 300 and a thumb of 200
				// the range is 100, so a drag of -40 gives drawY 60, scale 0.96 and, in Right
				// mode, drawX 8.
				float diff = y - downY;
				if (diff >= 0) {
					drawY = slipopenBg.getHeight() - slipopenBtn.getHeight();
					scale = 1;
				}else {
					drawY = slipopenBg.getHeight() - slipopenBtn.getHeight() + diff;
					float tempScale = diff / (slipopenBg.getHeight() - slipopenBtn.getHeight());
					scale = 1 + 0.1f * tempScale;
					if (mMode == Mode.Right) {
						drawX = -20f * tempScale;
					}
					// Past the top, the thumb is pinned at 0 with the end values 0.9 and 20.
					if (drawY < 0) {
						drawY = 0;
						scale = 0.9f;
						if (mMode == Mode.Right) {
							drawX = 20f;
						}
					}
				}
			}else {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!isCanSlide) {
				// A release with no valid press is consumed without a redraw.
				return true;
			}
			// The release position is taken from the final y without clamping; a drawY of 0 or
			// less means the thumb reached the top.
			drawY = slipopenBg.getHeight() - slipopenBtn.getHeight() + (y - downY);
			isCanSlide = false;
			if (drawY <= 0) {
				startUpAnimation();
			}else {
				startReleaseAnimation();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isCanSlide = false;
			startReleaseAnimation();
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}
	/**
	 * Springs the thumb from the current scale back to 1. drawY and drawX are derived from scale
	 * by inverting the move mapping, so scale 0.95 puts drawY at half the range.
	 */
	public void startReleaseAnimation() {
		//回弹动画
		ValueAnimator animator = ValueAnimator.ofFloat(scale, 1);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scale = (Float) animation.getAnimatedValue();
				drawY = (((scale - 0.9f) / 0.1f) * (slipopenBg.getHeight() - slipopenBtn.getHeight()));
				if (mMode == Mode.Right) {
					drawX = (1 - ((scale - 0.9f) / 0.1f)) * 20.0f;
				}
				invalidate();
			}
		});
		animator.start();
	}
	@SuppressLint("NewApi")
	public void startUpAnimation () {
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				drawY = (slipopenBg.getHeight() - slipopenBtn.getHeight()) * value;
				scale = 0.9f + 0.1f * value;
				if (mMode == Mode.Right) {
					drawX = (1 - value) * 20f;
				}
				invalidate();
			}
		});
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isIconLight = true;
				hd.sendEmptyMessageDelayed(0, 200);
				invalidate();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		animator.start();
	}
	/**
	 * 销毁图片
	 */
	public void recycleBitmap() {
		// Only non-null bitmaps are recycled; init() loads all five again.
		Bitmap[] bmps = {slipopenBtn ,slipopenBg ,slipopenDown, bmpIcon, bmpIconDown};
		for (Bitmap bitmap : bmps) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}
	/**
	 * 
	 * @param mode
	 */
	public void setMode(Mode mode) {
		mMode = mode;
	}
	/**
	 * 
	 * @param resId
	 */
	public void setThumb(int resId) {
		thumb = resId;
	}
	/**
	 * 
	 * @param resId
	 */
	public void setThumbdown(int resId) {
		thumbdown = resId;
	}
	/**
	 * 
	 * @param resId
	 */
	public void setIcon(int resId) {
		icon = resId;
	}
	/**
	 * 
	 * @param sliderListener
	 */
	public void setSliderListener(SliderListener sliderListener) {
		this.sliderListener = sliderListener;
	}
	/**
	 * 
	 * @param resId
	 */
	public void setBackground(int resId) {
		background = resId;
	}
	/**
	 * 
	 * @param iconDown
	 */
	public void setIconDown(int iconDown) {
		this.iconDown = iconDown;
	}
	/**
	 * 
	 * @param isLight
	 */
	public void setIsLight(boolean isLight) {
		// postInvalidate lets this be called from a thread other than the UI thread.
		this.isLight = isLight;
		System.out.println("Light:"+isLight);
		postInvalidate();
	}
}
