/*
 * Draws a start knob as one of seven bitmap frames over a small or big background, picking the
 * frame from knobY in bands of ten units, where a unit is one hundredth of the view height. After
 * setWindowWidth and setWindowHeight, initView or initView2 loads and scales the bitmaps and sizes
 * the view. Touches are handled only after setTouch(true), and the listener must be set before
 * them. Dragging from the top band moves knobY with the finger. A release above the 50-unit line
 * arms the knob, starts the background flashing and steps the knob upward; any other release
 * resets and disarms. While armed, a later press in the middle band calls startEngine, and
 * engineDown walks the knob back to rest and disarms.
 */
package com.velrotro.pke.view.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gizwits.pke.R;
import com.velrotro.pke.utility.AppsPxUtil;
import com.velrotro.pke.utility.ImageFactory;
import com.velrotro.pke.utility.RLog;
import com.velrotro.pke.view.listener.StartEngineListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @desc: 开启动画View
 */
public class RMainStartEngineView extends RelativeLayout {
	/**
	 * Small and big backgrounds; the flash timer alternates between them through isLight.
	 */
	private Bitmap bitmapBg1;
	private Bitmap bitmapBg2;
	private int selfWidth;
	private int selfHeight;
	/**
	 * Knob frames, from hua1 at rest (60 to 70 units) to hua7 at the top (under 10 units).
	 */
	private Bitmap hua1;
	private Bitmap hua2;
	private Bitmap hua3;
	private Bitmap hua4;
	private Bitmap hua5;
	private Bitmap hua6;
	private Bitmap hua7;
	private float x;
	private float y;
	private boolean isDown = false;
	/**
	 * Touch handling is active only after setTouch(true); until then events are consumed and
	 * ignored.
	 */
	private boolean isTouch  = false;
	private int pressTime;
	private ImageView anime;
	/**
	 * startY is the y of the last press, and differentY measures the drag from it.
	 */
	float startY;
	float endY = 0;
	float differentY = 0;
	/**
	 * Set when the knob is released above the 50-unit line. Cleared on a lower release and when
	 * the message-0 walk-back ends.
	 */
	private boolean canStartEngine = false;
	private boolean isLight = false;
	private Timer flashTimer = null;
	/**
	 * False while a finger is down; message 222 starts the engine only if it is still false when
	 * handled.
	 */
	private boolean isUp = true;
	private float widthFactor = 0.58f;
	private float heightFactor = 0.38f;
 
	public RMainStartEngineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * initView keeps the computed scale, while initView2 shrinks it further on small screens.
	 */
	public void initView() {
		anime = new ImageView(getContext());
		initBitmap(-1);
	}
	public void initView2() {
		anime = new ImageView(getContext());
		initBitmap(1);
	}
	/**
	 * One hundredth of the view height, the step for every band and threshold.
	 */
	private float unit;
	
	/**
	 * Handles messages on the creating thread's looper: 0 walks the knob back, 111 snaps it to
	 * rest and 222 starts the engine. Every message ends in a redraw.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Steps knobY back to the rest frame by ten units every 100 ms, then disarms and
				// stops the flashing.
				if (knobY<unit*60) {
					// With unit 3 and knobY 24, six steps give 54 up to 204, then the seventh
					// message disarms. 204 is 68 units and draws hua1.
					knobY+=unit*10;
					Message message = new Message();
					message.what = 0;
					handler.sendMessageDelayed(message, 100);
				}else {
					startEngineListener.onStartDisarmed();
					stopFlashTimer();
					canStartEngine = false;
				}
			}
			if (msg.what == 111) {
				knobY = unit*60;
			}
			if (msg.what == 222) {
				//主界面开启监听
				if (!isUp) {
					startEngineListener.startEngine();
				}
			}
			invalidate();
			
		}
	};
	private StartEngineListener startEngineListener;
	private int windowHeight;
	private int windowWidth;
	
	/** 初始化图片 **/
	private void initBitmap(int isSlim) {
		// 得到加载的图片对象
		bitmapBg1 = ImageFactory.getInstance().getBitmap(getResources(),
				R.drawable.v2_start_bg_small, 1);
		bitmapBg2 = ImageFactory.getInstance().getBitmap(getResources(),
				R.drawable.v2_start_bg_big, 1);
		hua1 = ImageFactory.getInstance().getBitmap(getResources(),
				R.drawable.v2_start_bg0, 1);
		hua2 = ImageFactory.getInstance().getBitmap(getResources(),
				R.drawable.v2_start_bg2, 1);
		hua3 = ImageFactory.getInstance().getBitmap(getResources(),
				R.drawable.v2_start_bg5, 1);
		hua4 = ImageFactory.getInstance().getBitmap(getResources(),
				R.drawable.v2_start_bg7, 1);
		hua5 = ImageFactory.getInstance().getBitmap(getResources(),
				R.drawable.v2_start_bg9, 1);
		hua6 = ImageFactory.getInstance().getBitmap(getResources(),
				R.drawable.v2_start_bg11, 1);
		hua7 = ImageFactory.getInstance().getBitmap(getResources(),
				R.drawable.v2_start_bg12, 1);
		//适配图片大小
		float scale = AppsPxUtil.filterScreenScaleBy5Inch(getContext(), windowWidth, windowHeight);
        // initView passes -1, so only initView2 applies the extra shrink; there a scale of 0.8
        // becomes 0.68.
        if (isSlim!=-1 && scale < 0.85f) {
			scale *= 0.85f;
		}
		bitmapBg1 = Bitmap.createScaledBitmap(bitmapBg1,
				(int)(bitmapBg1.getWidth()*scale) , (int)(bitmapBg1.getHeight()*scale), true);
		bitmapBg2 = Bitmap.createScaledBitmap(bitmapBg2,
				(int)(bitmapBg2.getWidth()*scale) , (int)(bitmapBg2.getHeight()*scale), true);
		hua1 = Bitmap.createScaledBitmap(hua1,
				(int)(hua1.getWidth()*scale) , (int)(hua1.getHeight()*scale), true);
		hua2 = Bitmap.createScaledBitmap(hua2,
				(int)(hua2.getWidth()*scale) , (int)(hua2.getHeight()*scale), true);
		hua3 = Bitmap.createScaledBitmap(hua3,
				(int)(hua3.getWidth()*scale) , (int)(hua3.getHeight()*scale), true);
		hua4 = Bitmap.createScaledBitmap(hua4,
				(int)(hua4.getWidth()*scale) , (int)(hua4.getHeight()*scale), true);
		hua5 = Bitmap.createScaledBitmap(hua5,
				(int)(hua5.getWidth()*scale) , (int)(hua5.getHeight()*scale), true);
		hua6 = Bitmap.createScaledBitmap(hua6,
				(int)(hua6.getWidth()*scale) , (int)(hua6.getHeight()*scale), true);
		hua7 = Bitmap.createScaledBitmap(hua7,
				(int)(hua7.getWidth()*scale) , (int)(hua7.getHeight()*scale), true);
		
		// The view takes the scaled size of hua1, and every frame is drawn at 0,0 over it.
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		layoutParams.width = hua1.getWidth();
		layoutParams.height = hua1.getHeight();
		this.setLayoutParams(layoutParams);
		selfWidth = layoutParams.width;
		selfHeight = layoutParams.height;
		// Integer division happens before the float assignment, so a height of 350 gives unit 3.0,
		// not 3.5.
		unit = selfHeight/100;
		// The knob starts at rest, 60 units down, in the hua1 band.
		knobY = unit*60;
	}
	/**
	 * 获取宽高
	 * @return
	 */
	public int[] getSize () {
		return new int[]{selfWidth, selfHeight};
	}
     /**
      * 销毁图片
      */
	public void recycleBitmap() {
		// recycleBitmap recycles the frames and nulls them; recycleBitmapAll also recycles both
		// backgrounds but keeps every reference.
		Bitmap bmps[] = { hua1, hua2, hua3, hua4, hua5, hua6, hua7 };
		for (Bitmap bitmap : bmps) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		hua1 = null;
		hua2 = null;
		hua3 = null;
		hua4 = null;
		hua5 = null;
		hua6 = null;
		hua7 = null;
	}
	public void recycleBitmapAll() {
		Bitmap bmps[] = {bitmapBg1, bitmapBg2, hua1, hua2, hua3, hua4, hua5, hua6, hua7 };
		for (Bitmap bitmap : bmps) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
        if(isLight) {
        	// Backgrounds are centered over hua1 with integer halves.
        	canvas.drawBitmap(bitmapBg2, (hua1.getWidth() - bitmapBg2.getWidth()) / 2, (hua1.getHeight() - bitmapBg2.getHeight()) / 2, paint);
        }else {
    		if(bitmapBg1!=null)
    			canvas.drawBitmap(bitmapBg1, (hua1.getWidth() - bitmapBg1.getWidth()) / 2, (hua1.getHeight() - bitmapBg1.getHeight()) / 2, paint);
        }
		// Values outside 0 to 70 units draw no frame. With unit 3, knobY 95 falls in the 30 to 40
		// band and draws hua4.
		if (knobY>=0&&knobY<unit*10) {
			canvas.drawBitmap(hua7, 0, 0, paint);
		}else if (knobY>=unit*10&&knobY<unit*20) {
			canvas.drawBitmap(hua6, 0, 0, paint);
		}else if (knobY>=unit*20&&knobY<unit*30) {
			canvas.drawBitmap(hua5, 0, 0, paint);
		}else if (knobY>=unit*30&&knobY<unit*40) {
			canvas.drawBitmap(hua4, 0, 0, paint);
		}else if (knobY>=unit*40&&knobY<unit*50) {
			canvas.drawBitmap(hua3, 0, 0, paint);
		}else if (knobY>=unit*50&&knobY<unit*60) {
			canvas.drawBitmap(hua2, 0, 0, paint);
		}else if (knobY>=unit*60&&knobY<unit*70) {
			canvas.drawBitmap(hua1, 0, 0, paint);
		}
	}
 
	private float knobY;
	private boolean canMove = true;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Once armed and while canMove is false, a press between 20% and 70% of
		// getTop()+getHeight() fires message 222. Every other event goes to the drag branch.
		if (isTouch) {
			if (canStartEngine && !canMove && 
				event.getY()<(getTop()+getHeight())*0.7 && event.getY()>(getTop()+getHeight())*0.2
			) {
				Log.v("528","按下startY:" + event.getX()
						+ ",,,," + event.getY());
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					canMove = false;
					isUp = false;
					// Packs minutes, seconds and milliseconds as digits, so 12:34.567 gives
					// 1234567.
					SimpleDateFormat sdf = new SimpleDateFormat("mmssSSS");
					String time = sdf.format(new Date());
					pressTime = Integer.parseInt(time);
					Message message = new Message();
					message.what = 222;
					handler.sendMessage(message);
				}else if (event.getAction()==MotionEvent.ACTION_UP) {
					isUp = true;
				}
				
			}
			else {
				x = event.getX();
				y = event.getY();
				Log.v("myLog",y+"");
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isUp = false;
					RLog.i("mainslide", "按下startY:" + event.getX()
							+ ",,,," + event.getY());
					startY = event.getY();
					
					// A drag may start only from a press between 1% and 20% of
					// getTop()+getHeight().
					if (event.getY()>(getTop()+getHeight())*0.01 && event.getY()<(getTop()+getHeight())*0.2) {
						canMove = true;
						Log.e("canMove","true time");
					} else {
						canMove = false;
					}

				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					RLog.i("mainslide", "松开");
					isUp = true;
					
					// With unit 3, a release at knobY 140 arms, while 160 snaps back to 180 and
					// disarms.
					if (knobY<unit*50) {
						canStartEngine = true;
						startEngineListener.onStartArmed();
						startFlashTimer();
						canMove = false;
						moveToTop();
					}else {
						canStartEngine = false;
						knobY = unit*60;
						canMove = true;
						startEngineListener.onStartDisarmed();
						stopFlashTimer();
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					endY = event.getY();
					differentY = endY - startY;
					RLog.i("mainslide", "移动");
					Log.i("different_Y", "startY:" + startY + ",endY:" + endY
							+ ",differentY:" + differentY);
					// Ignores jitter under 10 px. While the finger stays inside the background
					// width and below 70 units, knobY tracks its y directly.
					if (canMove && Math.abs(differentY) >= 10
							&& x >= 0 && x <= bitmapBg1.getWidth() && y >= 0 && y <= (unit*70))
						{
							knobY = y;
						}
				}
				invalidate();
			}
		}
		// Every event is consumed, even when isTouch is false.
		return true;
	}

	
 
	
	public boolean isOpen() {
		return canStartEngine;
	}
	/**
	 * With unit 3 and knobY 95, this steps 3 times, at 0, 100 and 200 ms, to 84, 54 and 24. The
	 * last step always lands in the hua7 band, and under ten units it does nothing. Each step gets
	 * its own Timer thread, hence postInvalidate.
	 */
	public void moveToTop(){
		int stepCount = (int)(knobY/(unit*10));
		for (int i = 0; i < stepCount; i++) {
			final int j = stepCount-i;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// j counts down, so later timers set lower values; the final step with j 1
					// gives 8 units.
					knobY = j*(unit*10)-unit*2;
					RMainStartEngineView.this.postInvalidate();
					timer.cancel();
				}
			}, 100*i);
		}
	}
	public boolean isTouch() {
		return isTouch;
	}

	public void setTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}
	public void setStartEngineListener(
			StartEngineListener startEngineListener) {
		this.startEngineListener = startEngineListener;
	}
	public void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}
	public void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
	}
	/**
	 * Starts the message-0 walk-back to rest one second from now; it disarms when it ends.
	 */
	public void engineDown () {
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessageDelayed(msg, 1000);
	}
	/**
	 * Toggles isLight every 500 ms from time 0 on a Timer thread. A second call while it runs does
	 * nothing, and stopFlashTimer clears the field so a later call can start it again.
	 */
	public void startFlashTimer() {
		if (flashTimer==null) {
			flashTimer = new Timer();
			flashTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					isLight = !isLight;
					RMainStartEngineView.this.postInvalidate();
				}
			}, 0, 500);
		}
	}
	public void stopFlashTimer() {
		if (flashTimer!=null) {
			flashTimer.cancel();
			flashTimer = null;
		}
	}
}
