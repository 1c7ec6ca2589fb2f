/*
 * Draws its own wrapped text instead of using TextView layout. SetText stores the text in txt and
 * asks for a new layout. onMeasure measures txt with a private paint, shrinking the width to the
 * text when it fits and taking the height from an estimated line count. onDraw then splits txt on
 * newlines, wraps each paragraph character by character against measureWidth, and draws the lines
 * top to bottom. Fields carry state between these passes: textWidth and measureWidth come from
 * onMeasure, and lines from autoSplit; together they steer centring and wrapping. The language
 * from SettingManager only changes which lines may be skipped.
 */
package com.velrotro.pke.view.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.velrotro.pke.content.PKEContent;
import com.velrotro.pke.manager.SettingManager;

import java.util.Arrays;
import java.util.regex.Pattern;

public class MyTextView extends TextView 
{


	/**
	 * Used both to measure and to draw txt, so the widths used for wrapping match the drawn text.
	 */
	private Paint mPaint = new Paint();
	private int measureWidth, measuredHeight;// 宽度和高度
	private float textWidth;// 画笔默认画出一行文章的长度
	private String txt;// 用来保存对应的文章
	/**
	 * Set only by the autoSplit methods when text has to wrap; onDraw centres text only while it
	 * is 0.
	 */
	private int lines;// 用来保存行数
	/**
	 * Previous drawn line, read by onDraw's non-Chinese branch.
	 */
	private String lastLine="";
	private SettingManager settingManager;
	private final int MARGIN_RI = 15;

	public MyTextView(Context context) {
		this(context, null);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		// onDraw reads settingManager on every draw, so it is set here, before any drawing.
		settingManager = SettingManager.getInstance(context);
	}

	private void init() {
		mPaint.setAntiAlias(true);// 抗锯齿
		mPaint.setColor(Color.WHITE);// 文字的颜色
		mPaint.setStyle(Paint.Style.STROKE);
		// 18dp converted to pixels for the current display.
		mPaint.setTextSize(getRawSize(TypedValue.COMPLEX_UNIT_DIP, 18));// 动态设置的文字大小
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		try {

			// Order matters: measureHeight reads measureWidth and textWidth, so both are set
			// first. The height is therefore based on the spec width, before the shrink below.
			measureWidth = measureWidth(widthMeasureSpec);
			textWidth = mPaint.measureText(txt);
			measuredHeight = measureHeight(heightMeasureSpec);
			Log.i("MyTextView", "textWidth=" + textWidth);

			// Text that fits shrinks the view to the truncated text width, e.g. textWidth 200.6 in
			// a 300 spec gives width 200.
			if (textWidth <= measureWidth) {
				measureWidth = (int) textWidth;// 将测量的值转换为int传给measureWidth这个参数
			}

			this.setMeasuredDimension(measureWidth, measuredHeight);
			Log.i("MyTextView", "measureWidth=" + measureWidth
					+ ",,,,measuredHeight=" + measuredHeight);
		} catch (Exception e) {
			// Any exception while measuring gives a 7 by 0 size, so the view takes no height.
			measuredHeight = 0;// 检测错误，不显示
			setMeasuredDimension(7, measuredHeight);
		}

	}

	/**
	 * Ignores the spec; the height comes only from initHeight.
	 */
	private int measureHeight(int measureSpec) {
		MeasureSpec.getMode(measureSpec);
		MeasureSpec.getSize(measureSpec);
		return initHeight();
	}

	private int measureWidth(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		// Each of the three MeasureSpec modes returns the spec size, so the 480 default applies
		// only to a mode outside them.
		int result = 480;// 默认480宽度
		if (mode == MeasureSpec.AT_MOST) {
			result = size;
			Log.i("MyTextView", "AT_MOST,,,,specSize=" + size);
		} else if (mode == MeasureSpec.EXACTLY) {
			result = size;
			Log.i("MyTextView", "EXACTLY,,,,specSize=" + size);
		} else if(mode == MeasureSpec.UNSPECIFIED){
			result = size;
			Log.i("MyTextView", "EXACTLY,,,,specSize=" + size);
		}
		return result;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 画笔从x,y开始画
		if (txt != null) {
			Paint.FontMetrics fm = mPaint.getFontMetrics();// 字体度量，用于处理行间距
			float x = 0;
			// The first baseline is placed one line height down so the top of the first line fits
			// inside the view.
			float h = fm.bottom - fm.ascent;// fm.ascent表示文本最高位置，fm.bottom表示文本最低的位置的y坐标
			float y = h;
			boolean isFirstLine = true;
			String[] arr = null;
			// Both branches split the same way: paragraphs on newlines, each one trimmed and
			// wrapped to measureWidth, with appendNonEmpty joining the results.
			if (measureWidth > 0) {
				String[] paragraphs = autoBreak(txt); // 按换行符分段
				for (String item : paragraphs) {
					String str = item.trim();
					String[] paragraphLines = autoSplit(str, measureWidth); // 按宽度自动分行
					arr = appendNonEmpty(arr, paragraphLines);
				}
			} else {
				String[] paragraphs = autoBreak(txt); // 按换行符分段
				for (String item : paragraphs) {
					String str = item.trim();
					String[] paragraphLines = autoSplit(str, measureWidth); // 按宽度自动分行
					arr = appendNonEmpty(arr, paragraphLines);
				}
			}
			// Centres unwrapped text, e.g. measureWidth 300 and textWidth 200 give x = 50.
			if (lines == 0) {
				x = (measureWidth - textWidth) / 2;
			}

			System.out.printf("line indexs: %s\n", Arrays.toString(arr));
					
			for (String line : arr) {
				// appendNonEmpty packs non-empty entries to the front and leaves trailing nulls,
				// so the first null ends drawing.
				if (line == null) {
					return;
				}
				// In non-Chinese mode, once wrapping has occurred, a later line is skipped only if
				// it is empty and the previous line is non-empty and does not end in a space.
				// Every other line is drawn.
				if (settingManager.getLanguageInfo() != PKEContent.CHINESE) {
					if(lines == 0) {//一行，不缩进
						canvas.drawText(line, x, y, mPaint);
					}
					else {
						if (isFirstLine) {
							canvas.drawText(line, x, y, mPaint);
						} else {
							if(lastLine.lastIndexOf(" ") == lastLine.length()-1 || !(line.indexOf(" ") != 0) ) {
								canvas.drawText(line, x, y, mPaint);
							}
							else{
								if(!"".equals(line) && !" ".equals(line)){
									canvas.drawText(line, x, y, mPaint);
								}								
							}
						}
					}
				} else {
					canvas.drawText(line, x, y, mPaint);
				}
				isFirstLine = false;
				lastLine = line;
				// Next baseline is one line height plus the font's leading lower.
				y += fm.leading + h;
			}
		}
	}

	/**
	 * Estimates the line count as ceil(textWidth / measureWidth), e.g. 700 / 300 gives 3. It
	 * returns that many font heights (descent minus ascent), rounded up, plus 40 px.
	 */
	private int initHeight() {
		float lineValue = (int) (Math.ceil(textWidth / measureWidth));// 得到有几行的值
		String lineText = String.valueOf(lineValue);
		// lineValue holds a whole number as a float, so its text looks like "3.0" and the trim
		// keeps "3"; the height below uses lineValue itself.
		String firstDecimal = String.valueOf(lineText.charAt(2));// 用来判断小数点后面的值，如果是0，如1.0.则要变成1
		if ("0".equals(firstDecimal)) {
			lineText = lineText.split("\\.")[0];// 这里是将1.0那样的替换成1
		}
		Float.valueOf(lineText);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float h = fm.descent - fm.ascent;// 得到字体的高度
		int result = (int) Math.ceil(h * lineValue);// 得到高度值
		
		return result + 40;
	}

	/** 
	* 将str2附加到strs1的后面； 
	* @param strs1 
	* @param strs2 
	* @return 
	*/ 
	private String[] appendNonEmpty(String[] strs1,String[] strs2){ 
	// When strs1 is null, strs2 is returned as it is, including any empty or null entries.
	// Otherwise the empty and null entries of both arrays are dropped, the kept entries are packed
	// at the front and the unused tail stays null, e.g. ["a", null] and ["b"] give ["a", "b",
	// null].
	String[] strs=null; 
	if(strs1==null){ 
	strs=strs2; 
	} else{ 
	strs=new String[strs1.length+strs2.length]; 
	int index=0; 
	for(String item:strs1){ 
	if(!TextUtils.isEmpty(item)){ 
	strs[index]=item; 
	++index; 
	} 
	} 
	for(String item:strs2){ 
	if(!TextUtils.isEmpty(item)){ 
	strs[index]=item; 
	++index; 
	} 
	} 
	} 
	return strs; 
	} 
	
	private String[] autoBreak(String str) {
		// Pattern.split drops trailing empty strings, so "a\n\n" gives ["a"], while "a\n\nb" keeps
		// the empty middle paragraph.
		Pattern patternLineSeps = Pattern.compile("\\n");
		String[] arr = patternLineSeps.split(str);
		return arr;
	}

	/**
	 * Wraps str greedily by measured character widths: a line grows one character at a time until
	 * it is too wide. The fit test uses textWidth, the width of the whole txt. Example with 30 px
	 * characters and width 100: "abcdef" reaches 120 px at "abcd", so "abc" becomes a line, then
	 * "def" follows.
	 */
	private String[] autoSplit(String str, int measuredWidth) {
		int len = str.length();
		
		if (textWidth - 1 <= measuredWidth) {// 减1容下onMeasure取整的宽度；小于控件宽度，直接赋值字符串，不用另起一行
			return new String[] { str };
		}
		int startPos = 0;
		int endPos = startPos + 1;// 开始的位置，结束的为止
		int index = 0;// 第几行
		// Each line takes at least one character, so len slots are enough; any slot left unfilled
		// stays null.
		lines = (int) Math.ceil((textWidth / measuredWidth));// 要分几行
		Log.i("MyTextView", "lines="+lines);
		
		String[] lineTexts = new String[len];// 每行的内容以数组的形式分别保存在一个数组中
		while (startPos < len) {// 分行操作
			String oneLineText;
			float widthEndPos = mPaint.measureText(str, startPos, endPos);
			if (widthEndPos > measuredWidth) {
				// The line ends before the character that overflowed, and that character opens the
				// next line.
				oneLineText = (String) str.subSequence(startPos, endPos-1);
				lineTexts[index++] = oneLineText;
				startPos = endPos-1;// 开始的
			}
			// Reaching the last character ends the loop, with whatever remains as the final line.
			if (endPos == len) {
				oneLineText = (String) str.subSequence(startPos, endPos);
				lineTexts[index] = oneLineText;
				break;
			}
			++endPos;
		}
		return lineTexts;
	}

	private String[] autoSplit(float measuredWidth) {
		int len = txt.length();
		textWidth = mPaint.measureText(txt);// 如果字符大于文本宽度，则进行分行处理
		if (textWidth <= measuredWidth) {// 小于控件宽度，直接赋值字符串，不用另起一行
			return new String[] { txt };
		}
		int startPos = 0;
		int endPos = startPos + 1;// 开始的位置，结束的为止
		int index = 0;// 第几行
		lines = (int) Math.ceil((textWidth / measuredWidth));// 要分几行
		String[] lineTexts = new String[lines];// 每行的内容以数组的形式分别保存在一个数组中
		while (startPos < len) {// 分行操作
			String oneLineText;
			float widthEndPos = mPaint.measureText(txt, startPos, endPos);
			if (widthEndPos > measuredWidth) {
				oneLineText = (String) txt.subSequence(startPos, endPos);
				lineTexts[index++] = oneLineText;
				startPos = endPos;// 开始的
			}
			if (endPos == len) {
				oneLineText = (String) txt.subSequence(startPos, endPos);
				lineTexts[index] = oneLineText;
				break;
			}
			++endPos;
		}
		return lineTexts;
	}

	// sp dp tranfor px
	public float getRawSize(int unit, float size) {
		// Falls back to system resources when there is no context; applyDimension scales size by
		// the display metrics, e.g. dp by screen density.
		Context c = getContext();
		Resources r;
		if (c == null) {
			r = Resources.getSystem();
		} else {// 获取资源的方法
			r = c.getResources();
		}
		return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
	}

	// 设置内容
	public void SetText(int strID) {
		// txt is kept apart from TextView's own text. requestLayout measures the view again for
		// the new text.
		txt = getResources().getString(strID);
		requestLayout();
		invalidate();// 重新绘制
	}

	public void SetText(String str) {
		txt = str;
		requestLayout();
		invalidate();// 重新绘制
	}

}
