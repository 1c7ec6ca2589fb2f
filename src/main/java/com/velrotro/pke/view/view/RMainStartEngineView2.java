/*
 * Draws a slide-to-arm engine start control: a background that can blink, plus one of seven frames
 * chosen by how far the knob has been dragged. Callers must call setWindowWidth and
 * setWindowHeight before initView, which loads and scales the bitmaps and sizes the view to the
 * small background. Touches are handled only after setTouch(true); dragging the knob to the top
 * and lifting arms the control, then holding the start band for 500 ms calls startEngine.
 * engineDown later animates the knob back and disarms through the same listener, which must be set
 * before any of this runs.
 */
package com.velrotro.pke.view.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gizwits.pke.R;
import com.velrotro.pke.utility.ImageFactory;
import com.velrotro.pke.utility.RLog;
import com.velrotro.pke.view.listener.StartEngineListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RMainStartEngineView2 extends RelativeLayout {
	/**
	 * Knob position in view pixels; 276 is the rest position, and smaller values mean the knob has
	 * been dragged further up.
	 */
	private float knobY=276;
	private int background;
	private Bitmap bitmapBg1;
	private Bitmap bitmapBg2;
	private Bitmap hua1;
	private Bitmap hua2;
	private Bitmap hua3;
	private Bitmap hua4;
	private Bitmap hua5;
	private Bitmap hua6;
	private Bitmap hua7;
	private int selfWidth;
	private int selfHeight;
	private boolean isDown=false;

	private ImageView anime;
	private AnimationDrawable drawable;
	private boolean isTouch=false;
	private float x;
	private float y;
	float startY;
	float endY=0;
	float differentY=0;
	float isUpStartY;
	private int windowHeight;
	private int windowWidth;
	private int pressTime;
	/**
	 * 这是手动，控制启动引擎状态的回调函数
	 */
	private StartEngineListener startEngineListener;
	/**
	 * 这个变量控制启动引擎状态，是否可以手动启动
	 */
	private boolean canStartEngine=false;	//是否可以 手动启动引擎 的值
	
	/**
	 * 亮屏幕标志
	 */
	private boolean isLight = false;
	/**
	 * Non-null only while blinking; the null check in startFlashTimer keeps a second call from
	 * adding another timer.
	 */
	private Timer flashTimer = null;
	/**
	 * Flips isLight every 500 ms on the timer thread; postInvalidate is used because invalidate
	 * must run on the UI thread.
	 */
	public void startFlashTimer(){
		if (flashTimer == null) {
			flashTimer = new Timer();
			flashTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					isLight = !isLight;
					RMainStartEngineView2.this.postInvalidate();
				}
			}, 0, 500);
		}
	}
	/**
	 * Leaves isLight at whatever value it last had, so the view may stay on the big background.
	 */
	public void stopFlashTimer(){
		if (flashTimer != null) {
			flashTimer.cancel();
			flashTimer = null;
		}
	}
	public RMainStartEngineView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	/**
	 * Needs the window size setters called first and the view already holding layout params, since
	 * initBitmap reads both.
	 */
	public void initView(){	
		anime = new ImageView(getContext());
		initBitmap();
		
		}
	/**
	 * True while no finger is down; message 222 starts the engine only if this is still false when
	 * the 500 ms hold ends.
	 */
	private boolean isUp=true;
    /**
     * Built with no looper, so it runs on the thread that created the view; the timer thread sends
     * message 222 through it to get back to that thread.
     */
    private Handler handler = new Handler() {
       public void dispatchMessage(android.os.Message msg) {
       	super.dispatchMessage(msg);
       	   
    		// Knob return animation: moves 40 px toward rest every 100 ms; from 30 it steps 70,
    		// 110 and on to 310, then disarms.
    		if(msg.what==0){
			   if(knobY<276){
				   knobY =knobY +40;
				   Message message= new Message();
				   message.what=0;
				   handler.sendMessageDelayed(message, 100);
			   }else{
				   startEngineListener.onStartDisarmed();
				   canStartEngine=false;
			   }
			   
			}
    		// Resets the knob to rest at once without calling the listener.
    		if(msg.what==111){
    			knobY=276;
    			invalidate();
    		}
    		// Sent 500 ms after a press in the start band; a lift before then sets isUp and
    		// cancels the start.
    		if(msg.what==222){
    			if(!isUp){
    				startEngineListener.startEngine();
    			}
    			
    		}
    		invalidate();

       }; 
    };
    /**
     * 初始化view 的属性，比如长宽属性
     */
	private void initBitmap(){
		bitmapBg1=ImageFactory.getInstance().getBitmap(getResources(), R.drawable.v2_start_bg_small, 1);
		bitmapBg2=ImageFactory.getInstance().getBitmap(getResources(), R.drawable.v2_start_bg_big, 1);
		hua1=ImageFactory.getInstance().getBitmap(getResources(), R.drawable.v2_start_bg0, 1);
		hua2=ImageFactory.getInstance().getBitmap(getResources(), R.drawable.v2_start_bg2, 1);
		hua3=ImageFactory.getInstance().getBitmap(getResources(), R.drawable.v2_start_bg5, 1);
		hua4=ImageFactory.getInstance().getBitmap(getResources(), R.drawable.v2_start_bg7, 1);
		hua5=ImageFactory.getInstance().getBitmap(getResources(), R.drawable.v2_start_bg9, 1);
		hua6=ImageFactory.getInstance().getBitmap(getResources(), R.drawable.v2_start_bg11, 1);
		hua7=ImageFactory.getInstance().getBitmap(getResources(), R.drawable.v2_start_bg12, 1);
		// Widths other than 320 or above 480, such as 480, keep the bitmaps at the size
		// ImageFactory returned. For 320 by 480: 320*0.58*0.8 = 148 wide and 480*0.38*0.8 = 145
		// high.
		float shrunken=0.8f;
		if(windowWidth==320){
			bitmapBg1=Bitmap.createScaledBitmap(bitmapBg1,(int)(windowWidth*0.58*shrunken), (int)(windowHeight*0.38*shrunken), true);
			bitmapBg2=Bitmap.createScaledBitmap(bitmapBg2,(int)(windowWidth*0.58*shrunken), (int)(windowHeight*0.38*shrunken), true);
			hua1=Bitmap.createScaledBitmap(hua1, (int)(windowWidth*0.58*shrunken), (int)(windowHeight*0.38*shrunken), true);
			hua2=Bitmap.createScaledBitmap(hua2, (int)(windowWidth*0.58*shrunken), (int)(windowHeight*0.38*shrunken), true);
			hua3=Bitmap.createScaledBitmap(hua3, (int)(windowWidth*0.58*shrunken), (int)(windowHeight*0.38*shrunken), true);
			hua4=Bitmap.createScaledBitmap(hua4, (int)(windowWidth*0.58*shrunken), (int)(windowHeight*0.38*shrunken), true);
			hua5=Bitmap.createScaledBitmap(hua5, (int)(windowWidth*0.58*shrunken), (int)(windowHeight*0.38*shrunken), true);
			hua6=Bitmap.createScaledBitmap(hua6, (int)(windowWidth*0.58*shrunken), (int)(windowHeight*0.38*shrunken), true);
			hua7=Bitmap.createScaledBitmap(hua7, (int)(windowWidth*0.58*shrunken), (int)(windowHeight*0.38*shrunken), true);
		}else if(windowWidth>480){
			bitmapBg1=Bitmap.createScaledBitmap(bitmapBg1, (int)(windowWidth*0.562*shrunken), (int)(windowHeight*0.400*shrunken), true);
			bitmapBg2=Bitmap.createScaledBitmap(bitmapBg2, (int)(windowWidth*0.562*shrunken), (int)(windowHeight*0.400*shrunken), true);
			hua1=Bitmap.createScaledBitmap(hua1, (int)(windowWidth*0.562*shrunken), (int)(windowHeight*0.411*shrunken), true);
			hua2=Bitmap.createScaledBitmap(hua2, (int)(windowWidth*0.562*shrunken), (int)(windowHeight*0.411*shrunken), true);
			hua3=Bitmap.createScaledBitmap(hua3, (int)(windowWidth*0.562*shrunken), (int)(windowHeight*0.411*shrunken), true);
			hua4=Bitmap.createScaledBitmap(hua4, (int)(windowWidth*0.562*shrunken), (int)(windowHeight*0.411*shrunken), true);
			hua5=Bitmap.createScaledBitmap(hua5, (int)(windowWidth*0.562*shrunken), (int)(windowHeight*0.411*shrunken), true);
			hua6=Bitmap.createScaledBitmap(hua6, (int)(windowWidth*0.562*shrunken), (int)(windowHeight*0.411*shrunken), true);
			hua7=Bitmap.createScaledBitmap(hua7, (int)(windowWidth*0.562*shrunken), (int)(windowHeight*0.411*shrunken), true);
		}
		
				
		// The view takes the small background's size, so every frame is drawn at 0,0 within that
		// box.
		ViewGroup.LayoutParams params= this.getLayoutParams();
		params.width= this.bitmapBg1.getWidth();
		params.height=this.bitmapBg1.getHeight();
		this.setLayoutParams(params);
		selfWidth=params.width;
		selfHeight= params.height;

	}
	/**
	 * Returns zeros until initView has run.
	 */
	public int[] getSize(){
		return new int[]{selfWidth,selfHeight};
	}
	/**
	 * 回收花的图片
	 */
	public void recycleBitmap(){
		if(hua1!=null){hua1.recycle();}
		if(hua2!=null){hua2.recycle();}
		if(hua3!=null){hua3.recycle();}
		if(hua4!=null){hua4.recycle();}
		if(hua5!=null){hua5.recycle();}
		if(hua6!=null){hua6.recycle();}
		if(hua7!=null){hua7.recycle();}
		
		hua1=null;hua2=null;hua3=null;hua4=null;hua5=null;hua6=null;hua7=null;
	}
	/**
	 * 回收全部图片
	 */
	public void recycleBitmapAll(){
		if(bitmapBg1!=null){bitmapBg1.recycle();}
		if(bitmapBg2!=null){bitmapBg2.recycle();}
		if(hua1!=null){hua1.recycle();}
		if(hua2!=null){hua2.recycle();}
		if(hua3!=null){hua3.recycle();}
		if(hua4!=null){hua4.recycle();}
		if(hua5!=null){hua5.recycle();}
		if(hua6!=null){hua6.recycle();}
		if(hua7!=null){hua7.recycle();}
	}
	/**
	 * The background is drawn first so the frame overlays it; isLight picks the big or small one.
	 */
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		if(isLight){
			canvas.drawBitmap(bitmapBg2, 0, 0, paint);
		}else {
			canvas.drawBitmap(bitmapBg1, 0, 0, paint);
		}
		
		// knobY is the knob height in 46 px bands, with 276 as the rest position. The lower the
		// finger goes, the lower the frame number: below 46 draws hua7, and 276 to 320 draws hua1.
		// Values outside 0 to 320 draw no frame over the background.
		if(knobY>=0&&knobY<46){
			canvas.drawBitmap(hua7, 0, 0, paint);
		 }else if(knobY>=46&&knobY<92){
			canvas.drawBitmap(hua6, 0, 0, paint);
		 }else if(knobY>=92&&knobY<138){
			canvas.drawBitmap(hua5, 0, 0, paint);
		 }else if(knobY>=138&&knobY<184){
			canvas.drawBitmap(hua4, 0, 0, paint);
		 }else if(knobY>=184&&knobY<230){
			canvas.drawBitmap(hua3, 0, 0, paint);
		 }else if(knobY>=230&&knobY<276){
			canvas.drawBitmap(hua2, 0, 0, paint);
		 }else if(knobY>=276&&knobY<321){
			canvas.drawBitmap(hua1, 0, 0, paint);
		 }
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		RLog.i("mainslide", "isTouch:"+isTouch+",canStartEngine:"+canStartEngine);
		// The method returns true whether or not touch is enabled, so this view consumes every
		// event it gets.
		if(isTouch){
			if(canStartEngine){															//如果可以手动启动引擎
				RLog.i("engineView", "width="+this.getWidth()+",height="+this.getHeight()+",left="+this.getLeft()+",top="+this.getTop()
						+",,,,"+(this.getTop()+this.getHeight())*0.5+",,,,"+(this.getTop()+this.getHeight())*0.2);
				RLog.i("engineView", "按下startY:"+event.getX()+",,,,"+event.getY());
				/**
				 * 判断有没有按在启动按钮区域之内（Y坐标）
				 */
				if((event.getY()<((this.getTop()+this.getHeight())*0.5))&&
						(event.getY()>((this.getTop()+this.getHeight())*0.2))){//开始条位置
				// In this armed state only presses inside the band count; presses outside it fall
				// through to the slide logic below.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					isUp=false;
					// Minutes, seconds and milliseconds packed into one number, so 12:34.567 gives
					// 1234567.
					SimpleDateFormat sdf = new SimpleDateFormat("mmssSSS");
					String time = sdf.format(new Date());
					pressTime = Integer.parseInt(time);
					// 按住500毫秒后仍未松开则启动引擎
					final Timer timer = new Timer();
					TimerTask timerTask = new TimerTask() {	
						@Override
						public void run() {
							Message message = new Message();
							message.what=222;
							handler.sendMessage(message);
							timer.cancel();
						}
					};
					// Each press gets its own one-shot timer, which cancels itself after sending
					// message 222.
					timer.schedule(timerTask, 500);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					isUp=true;
				}
				// Returning here keeps an armed press in the band from also moving the knob.
				return true;
				}
				
			}
			
			// Slide logic: down records startY, move drags the knob, and up either arms or snaps
			// back.
			x = event.getX();
			y = event.getY();
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				isUp=false;
				RLog.i("mainslide", "按下startY:"+event.getX()+",,,,"+event.getY());
				startY=event.getY();
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				RLog.i("mainslide", "松开");
					
				isUp=true;
				// Only a lift with the knob above 46, where hua7 is drawn, arms the control; any
				// other lift sends the knob straight back to 276.
				if(knobY<46){
					startEngineListener.onStartArmed();
					canStartEngine=true;
				}else{
					knobY=276;
				}
				
			}else if(event.getAction()==MotionEvent.ACTION_MOVE){
				endY=event.getY();
				differentY =endY-startY;	
				RLog.i("mainslide", "移动");
				Log.i("different_Y", "startY:"+startY+",endY:"+endY+",differentY:"+differentY);
				// The knob follows the finger only after at least 10 px of travel from startY and
				// inside the track; for a 480 px wide window x must be within 0 to 278, and y
				// within 0 to 276.
				if(Math.abs(differentY)>=10&&x>=0&&x<=(int)(windowWidth*0.58)&&y>=0&&y<=276){
					knobY=y;
				}
				
			}
			
			invalidate();
		}
		
		
		return true;
	}
	public boolean isTouch() {
		return isTouch;
	}
	public void setTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}
	public void setStartEngineListener(StartEngineListener startEngineListener) {
		this.startEngineListener = startEngineListener;
	}
	 
	public void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}
	public void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
	}
	/**
	 * Waits one second before the first return step; the handler then raises the knob and calls
	 * onStartDisarmed when it reaches rest.
	 */
	public void engineDown(){
	    Message message = new Message();
		message.what=0;
		handler.sendMessageDelayed(message, 1000);
	}	
	
}
