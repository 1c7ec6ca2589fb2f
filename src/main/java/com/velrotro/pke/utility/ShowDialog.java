/*
 * Shows the app's prompts in three ways: CustomDialog text dialogs that can close themselves after
 * a delay, inflated one- or two-button popups or dialogs that hand their buttons back so the
 * caller can attach click handlers, and Intents that start DialogActivity or DialogActivity2 in a
 * new task. Callers reach the single shared instance through instance(), so every caller reads and
 * writes the same `dialog` and `mPopupWindow` fields. Each button method calls dismissDialog
 * first, which closes whatever those fields hold and stops the alarm ring that the show methods
 * start. The text dialogs are kept only in local variables, so dismissDialog never closes them.
 * isRunningForeground decides whether the string text dialog and the loading dialog appear at all.
 */
package com.velrotro.pke.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.DialogActivity;
import com.velrotro.pke.activity.DialogActivity2;
import com.velrotro.pke.view.CustomDialog;
import com.velrotro.pke.view.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class ShowDialog {
	/**
	 * Created on the first call to instance() and kept for the life of the process, so the tracked
	 * dialog and popup are shared by every screen.
	 */
	private static ShowDialog showDialog;
	private List<Button> list;
	private TextView myTextView;
	
	private TextView title;
	private View mView;
	private PopupWindow mPopupWindow;
	private Dialog dialog;
	private TextView textView;
	/**
	 * Indexes into the list returned by the two-button methods: the left button is added first (0)
	 * and the right button second (1).
	 */
	public final int LEFTBUTTON = 0;
	public final int RIGHTBUTTON = 1;
	/**
	 * Delay in milliseconds used by the auto-dismiss paths and by ShutDownDialog's sleep.
	 */
	private int dialogHolderTime = 3000;

	public static ShowDialog instance() {// 单例模式
		if (showDialog == null) {
			showDialog = new ShowDialog();
		}
		return showDialog;
	}

	public interface OnDismiss {
		void onDismiss();
	}

	/**
	 * titleID must resolve to a string resource, because getString throws for an unknown id such
	 * as 0. The dialog cannot be cancelled with back. With autoDismiss it closes after
	 * dialogHolderTime and then calls d if d is not null; otherwise the caller must keep no
	 * reference and the dialog stays until its window goes away.
	 */
	public void showTextDialog(final Context context, int titleID, int text_id, boolean autoDismiss,
			final OnDismiss d) {
		
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		// A title resource that resolves to an empty string is passed as a literal empty title
		// rather than by id.
		if (context.getResources().getString(titleID).equals("")) {

			builder.setTitle("");
		} else {
			
			builder.setTitle(titleID);
		}
		builder.setMessage(text_id);
		final Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
		if (autoDismiss) {
			// new Handler() binds to the calling thread's Looper, so this method must run on a
			// thread that has one, normally the main thread.
			new Handler().postDelayed(new Runnable() {

				public void run() {
					dialog.dismiss();
					if(d != null) {
						d.onDismiss();
					}
				}
			}, dialogHolderTime);
		}
		

	}

	/**
	 * Always closes itself, after `time` milliseconds (for example 2000 closes it after two
	 * seconds), with no callback and no check that it is still showing.
	 */
	public void showTextDialog(final Context context,int titleID, int text_id,int time) {
		
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		if (context.getResources().getString(titleID).equals("")) {
			
			builder.setTitle("");
		} else {
			
			builder.setTitle(titleID);
		}
		builder.setMessage(text_id);
		final Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
		
		new Handler().postDelayed(new Runnable() {

			public void run() {
				dialog.dismiss();
			}
		}, time);
	}

	/**
	 * Shows nothing when another app's activity is on top. The auto-dismiss check of isShowing
	 * avoids dismissing a dialog the user's flow has already closed.
	 */
	public void showTextDialogByString(final Context context, String titleStr,
			String textStr, boolean autoDismiss) {
		System.out.println(context.getClass().getSimpleName()+" ----------show tips dialog");
		if (isRunningForeground(context)) {
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitle(titleStr);
			builder.setMessage(textStr);
			final Dialog dialog = builder.create();
			dialog.setCancelable(false);
			// Gives the window the system-alert type instead of the ordinary application type that
			// Dialog uses.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
			if (autoDismiss) {
				new Handler().postDelayed(new Runnable() {

					public void run() {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}

					}
				}, dialogHolderTime);
			}
		}
	}

	/**
	 * 
	 * @param context
	 *            窗口上下文
	 * @param title_id
	 *            标题
	 * @param content_id
	 *            内容
	 * @param leftbtnText
	 *            左按钮文字
	 * @param rightbtnText
	 *            右按钮文字
	 * @return Button的数组，LEFTBUTTON为返回左按钮的下标，RIGHTBUTTON为返回右按钮的下标
	 */
	public List<Button> showDialog2Btn(Context context, int title_id,
			int content_id, int leftbtnText, int rightbtnText) {

		// Closing the previous popup or dialog first keeps only one tracked at a time, and stops
		// its alarm ring before this one starts a new ring.
		dismissDialog();

		LinearLayout relativeLayout = (LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.dialog_2btn, null);

		TextView title = (TextView) relativeLayout
				.findViewById(R.id.normaldialog_2btn_title);
		// A title id of 0 hides the title view, so the content sits at the top.
		if (title_id != 0) {
			title.setText(title_id);
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}
		TextView content = (TextView) relativeLayout
				.findViewById(R.id.normaldialog_2btn_content);
		content.setText(content_id);
		Button leftButton = (Button) relativeLayout
				.findViewById(R.id.normaldialog_2btn_leftbtn);
		leftButton.setText(leftbtnText);
		Button rightButton = (Button) relativeLayout
				.findViewById(R.id.normaldialog_2btn_rightbtn);
		rightButton.setText(rightbtnText);
		mPopupWindow = new PopupWindow(relativeLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The context must be an Activity, or this cast throws. The popup is anchored to the
		// activity's content view and centred on both axes.
		View parentView = ((Activity)context).getWindow().findViewById(android.R.id.content);
		mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		// The ring keeps playing until dismissDialog runs, because this variant attaches no click
		// handlers of its own.
		PlayTone.PlayAlarmRing(context);
		// The field is replaced on each call, so an earlier returned list keeps referring to the
		// buttons of the old popup.
		list = new ArrayList<Button>();
		list.clear();
		list.add(leftButton);
		list.add(rightButton);
		return list;
	}
	
	/**
	 * 
	 * @param context
	 *            窗口上下文
	 * @param title_id
	 *            标题
	 * @param text1
	 *            第一段内容
	 * @param text2
	 *            第二段内容
	 * @param leftbtnText
	 *            左按钮文字
	 * @param rightbtnText
	 *            右按钮文字
	 * @return Button的数组，LEFTBUTTON为返回左按钮的下标，RIGHTBUTTON为返回右按钮的下标
	 */
	public List<Button> showDialog2BtnNum(Context context, int title_id,
			int text1, int text2 , int leftbtnText, int rightbtnText) {

		// Works like showDialog2Btn, except that the layout carries two separate text views filled
		// from text1 and text2.
		dismissDialog();

		LinearLayout relativeLayout = (LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.dialog_2btn_num, null);

		TextView title = (TextView) relativeLayout
				.findViewById(R.id.normaldialog_2btn_title);
		if (title_id != 0) {
			title.setText(title_id);
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}
		TextView tv_text01 = (TextView) relativeLayout
				.findViewById(R.id.text01);
		TextView tv_text02 = (TextView) relativeLayout
				.findViewById(R.id.text02);
		tv_text01.setText(text1);
		tv_text02.setText(text2);
		Button leftButton = (Button) relativeLayout
				.findViewById(R.id.normaldialog_2btn_leftbtn);
		leftButton.setText(leftbtnText);
		Button rightButton = (Button) relativeLayout
				.findViewById(R.id.normaldialog_2btn_rightbtn);
		rightButton.setText(rightbtnText);
		mPopupWindow = new PopupWindow(relativeLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		View parentView = ((Activity)context).getWindow().findViewById(android.R.id.content);
		mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		PlayTone.PlayAlarmRing(context);
		list = new ArrayList<Button>();
		list.clear();
		list.add(leftButton);
		list.add(rightButton);
		return list;
	}
	/**
	 * Acts on the popup most recently created; before any popup exists the field is null and this
	 * call throws.
	 */
	public void setOutsideTouch(boolean set){
		mPopupWindow.setOutsideTouchable(set);
	}

	/**
	 * 弹出一个对话框
	 * 
	 * @param context
	 *            ：上下文环境
	 * @param title_id
	 *            ：对话框标题
	 * @param content_id
	 *            : 对话框内容
	 * @param btnText
	 *            :动态加载按钮的名称
	 * @return ：返回Button按钮
	 */
	public Button showDialog1Btn(Context context, int title_id,
			int content_id, int btnText) {

		// Unlike the two-button methods, a title id of 0 leaves the layout's own title text
		// visible rather than hiding it.
		dismissDialog();

		LinearLayout relativeLayout = (LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.dialog_1btn, null);

		TextView title = (TextView) relativeLayout
				.findViewById(R.id.normaldialog_1btn_title);
		if(title_id != 0){
			title.setText(title_id);			
		}
		TextView content = (TextView) relativeLayout
				.findViewById(R.id.normaldialog_1btn_content);
		content.setText(content_id);
		Button button = (Button) relativeLayout
				.findViewById(R.id.normaldialog_1btn_btn);
		button.setText(btnText);
		mPopupWindow = new PopupWindow(relativeLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		View parentView = ((Activity)context).getWindow().findViewById(android.R.id.content);
		// CENTER_VERTICAL is enough here because the popup is already as wide as the parent
		// (MATCH_PARENT).
		mPopupWindow.showAtLocation(parentView, Gravity.CENTER_VERTICAL, 0, 0);
		PlayTone.PlayAlarmRing(context);
		return button;
	}

	/**
	 * 弹出一个对话框
	 * 
	 * @param context
	 *            ：上下文环境
	 * @param titleString
	 *            ：对话框标题
	 * @param contentString
	 *            : 对话框内容
	 * @param btnString
	 *            :动态加载按钮的名称
	 * @return ：返回Button按钮
	 */
	public Button showDialog1Btn(Context context, String titleString,
			String contentString, String btnString) {

		
		// This overload shows a Dialog stored in `dialog`, not a PopupWindow, so isShowing reports
		// it and the context is never cast to Activity.
		dismissDialog();

		LinearLayout relativeLayout = (LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.dialog_1btn, null);

		TextView title = (TextView) relativeLayout
				.findViewById(R.id.normaldialog_1btn_title);
		// A null or empty title keeps whatever text the layout defines; TextUtils.isEmpty already
		// treats null as empty.
		if(titleString != null){
			if(!TextUtils.isEmpty(titleString)){
				title.setText(titleString);			
			}
		}
		MyTextView content = (MyTextView) relativeLayout
				.findViewById(R.id.normaldialog_1btn_content);
		content.SetText(contentString);
		Button button = (Button) relativeLayout
				.findViewById(R.id.normaldialog_1btn_btn);
		button.setText(btnString);
		// Made non-cancelable, so only the returned button's handler or dismissDialog can close
		// it.
		dialog = new Dialog(context, R.style.testdialog);
		dialog.setContentView(relativeLayout);
		dialog.setCancelable(false);
		dialog.show();
		PlayTone.PlayAlarmRing(context);
		return button;
	}

	/**
	 * 显示loading对话框
	 * 
	 * @param context
	 */
	public void showLoadingDialog(Context context) {

		// Shows nothing when the app is not in front. A loading dialog that is shown can only be
		// closed through dismissDialog.
		if (isRunningForeground(context)) {
			RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater
					.from(context).inflate(R.layout.dialog_loading, null);
			dialog = new Dialog(context, R.style.testdialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(relativeLayout);
			// Must come after `dialog` is assigned, because canceledOnTouchOutside acts on the
			// field.
			this.canceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					// Consuming every key, including back, keeps the user from closing the loading
					// dialog.
					return true;
				}
			});
			dialog.show();
		}
	}

	/**
	 * 关闭对话框，包括loading对话框
	 */
	public void dismissDialog() {
		// Dismisses each of the two tracked windows only if it is showing, and stops the ring for
		// each one closed. Any exception is swallowed, so a failing dismiss cannot crash the
		// caller. The fields are not cleared, so getDialog and getPopupWindow still return the
		// closed windows.
		try {
			Log.i("myLog", "dialog ");
			if (dialog != null) {
				Log.i("myLog", "dialog != null");

				if (dialog.isShowing()) {
					Log.i("myLog", "dialog.isShowing()");
				} else {
					Log.i("myLog", "no dialog.isShowing()");
				}
			} else {
				Log.i("myLog", "dialog == null");
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				PlayTone.StopAlarmRing();

			}
			if (mPopupWindow != null) {
				Log.i("myLog", "mPopupWindow != null");

				if (mPopupWindow.isShowing()) {
					Log.i("myLog", "mPopupWindow.isShowing()");
				} else {
					Log.i("myLog", "no mPopupWindow.isShowing()");
				}
			} else {
				Log.i("myLog", "mPopupWindow == null");
			}
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				PlayTone.StopAlarmRing();

			}

		} catch (Exception e) {
		}

	}

	/**
	 * Reports only the Dialog field; isPopupShowing covers the popup.
	 */
	public boolean isShowing() {

		boolean isShowing = false;
		if (dialog != null) {
			isShowing = dialog.isShowing();
		}
		return isShowing;
	}

	public boolean isPopupShowing() {
		boolean isShowing = false;
		if (mPopupWindow != null) {
			isShowing = mPopupWindow.isShowing();
		}
		return isShowing;
	}

	/**
	 * Throws if no Dialog has been created yet, since `dialog` is then null.
	 */
	public void canceledOnTouchOutside(boolean flag) {
		dialog.setCanceledOnTouchOutside(flag);
	}

	public Dialog getDialog() {
		return dialog;
	}
	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}

	/**
	 * Replaces the tracked dialog, so later dismissDialog and isShowing calls act on the one given
	 * here.
	 */
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public PopupWindow getmPopupWindow() {
		return mPopupWindow;
	}

	public void setmPopupWindow(PopupWindow mPopupWindow) {
		this.mPopupWindow = mPopupWindow;
	}



	private Bitmap image;

	/**
	 * 软件在后台显示两个按钮对话框
	 */
	public void show2BtnWm(Context con, String title, String content,
			String leftBtn, String rightBtn, Intent intent) {
		// Packs the texts and button labels as extras, and nests the caller's Intent as a
		// Parcelable under "dialog_activity" inside a Bundle.
		Intent dialog_intent = new Intent(con, DialogActivity.class);
		dialog_intent.putExtra("dialog_title", title);
		dialog_intent.putExtra("dialog_content", content);
		dialog_intent.putExtra("dialog_auto_dismiss", false);
		dialog_intent.putExtra("dialog_two_button", true);
		dialog_intent.putExtra("dialog_left_text", leftBtn);
		dialog_intent.putExtra("dialog_right_text", rightBtn);
		Bundle bundle = new Bundle();
		bundle.putParcelable("dialog_activity", intent);
		// NEW_TASK is required to start an activity from a context that is not an Activity, such
		// as a Service.
		dialog_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialog_intent.putExtras(bundle);
		con.startActivity(dialog_intent);
	}

	/**
	 * 
	 * @param context
	 *            窗口上下文
	 * @param title_id
	 *            标题
	 * @param content_id
	 *            内容
	 * @param leftbtnText
	 *            左按钮文字
	 * @param rightbtnText
	 *            右按钮文字
	 * @param intent
	 *            有其中一个按钮对应的intent
	 * @return Button的数组，LEFTBUTTON为返回左按钮的下标，RIGHTBUTTON为返回右按钮的下标
	 */
	public List<Button> showDialog2Btn(final Context context, int title_id,
			int content_id, int leftbtnText, int rightbtnText,
			final Intent intent) {

		// Same popup as the five-argument overload, but with handlers already set. Left only
		// closes the popup; right first starts `intent` when it is not null. A caller can still
		// replace either handler through the returned list.
		dismissDialog();
		LinearLayout relativeLayout = (LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.dialog_2btn, null);
		TextView title = (TextView) relativeLayout
				.findViewById(R.id.normaldialog_2btn_title);
		if (title_id != 0) {
			title.setText(title_id);
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}
		TextView content = (TextView) relativeLayout
				.findViewById(R.id.normaldialog_2btn_content);
		content.setText(content_id);
		Button leftButton = (Button) relativeLayout
				.findViewById(R.id.normaldialog_2btn_leftbtn);
		leftButton.setText(leftbtnText);
		Button rightButton = (Button) relativeLayout
				.findViewById(R.id.normaldialog_2btn_rightbtn);
		rightButton.setText(rightbtnText);
		mPopupWindow = new PopupWindow(relativeLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		View parentView = ((Activity)context).getWindow().findViewById(android.R.id.content);
		mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		PlayTone.PlayAlarmRing(context);
		list = new ArrayList<Button>();
		list.clear();
		list.add(leftButton);
		list.add(rightButton);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the field at click time, so if another popup has replaced it since, the
				// newer popup is the one dismissed. This goes straight to the popup rather than
				// through dismissDialog, and stops the alarm ring itself.
				mPopupWindow.dismiss();
				PlayTone.StopAlarmRing();
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With a null intent the right button behaves like the left one and only closes
				// the popup.
				if (intent != null) {
					context.startActivity(intent);
				}
				mPopupWindow.dismiss();
				PlayTone.StopAlarmRing();
			}
		});
		return list;
	}

	WindowManager wm = null;
	private int titleHeight;
	private int bitWidth;
	private ViewTreeObserver vto;

	/**
	 * Carries no target Intent, so the started activity receives only the texts, the button label
	 * and the one-button flag.
	 */
	public void show1BtnWm(Context con, String title, String content,
			String btnContent) {
		Intent intent = new Intent(con, DialogActivity.class);
		intent.putExtra("dialog_title", title);
		intent.putExtra("dialog_content", content);
		intent.putExtra("dialog_auto_dismiss", false);
		intent.putExtra("dialog_one_button", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		con.startActivity(intent);
	}

	/**
	 * Shows text only: no button flags are set, and auto-dismiss is true.
	 */
	public void showTextWm(Context con, String title, String content) {
		Intent intent = new Intent(con, DialogActivity.class);
		intent.putExtra("dialog_title", title);
		intent.putExtra("dialog_content", content);
		intent.putExtra("dialog_auto_dismiss", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		con.startActivity(intent);
	}
	/**
	 * @param con
	 * @param title The text of the dialog title
	 * @param content The text of the dialog content
	 * @param showType Display type passed on to DialogActivity2.
	 */
	public void showDialog4LockAndStartEngine(Context con, String title, String content, int showType) {
		// Always asks for auto-dismiss; showType is passed through unchanged under
		// "dialog_show_type".
		Intent intent = new Intent(con, DialogActivity2.class);
		intent.putExtra("dialog_title", title);
		intent.putExtra("dialog_content", content);
		intent.putExtra("dialog_auto_dismiss", true);
		intent.putExtra("dialog_show_type", showType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		con.startActivity(intent);
	}

	/**
	 * 判断App是否在运行在前台
	 */
	@SuppressWarnings("deprecation")
	private boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the most recent task; with no task the app is not in front.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return false;
		}
		// The top activity of the newest task decides the answer.
		ComponentName cn = tasks.get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		System.out.println("packageName:"+currentPackageName);
		// The check uses contains rather than equals, so a top package whose name merely includes
		// this app's package name also counts as foreground.
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.contains(context.getPackageName())) {
			return true;
		}
		return false;
	}
	
	
	
	/************************************废弃************************************/
	class ShutDownDialog extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Thread.sleep(dialogHolderTime);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			if (dialog != null) {
				dismissDialog();
			}
			// Covers the case where `dialog` was null and dismissDialog was skipped; otherwise
			// dismissDialog has usually closed the popup already.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}

		}
	}

	/**
	 * Created when the instance is constructed, so it is bound to the Looper of the thread that
	 * first calls instance(). After normal dispatch it removes the view carried in msg.obj from
	 * `wm`.
	 */
	final Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			// Each message sent here must carry a View in obj, or this cast throws.
			View mView = (View) msg.obj;
			wm.removeViewImmediate(mView);
		};
	};
}
