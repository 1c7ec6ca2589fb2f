/*
 * Builds a dialog from a fixed layout. The Builder collects a title, a message, up to two button
 * texts with listeners and a message gravity; create then inflates the layout, fills or hides each
 * part and wires each button. An empty title or message hides its view, a button without text is
 * hidden, and with neither button the whole button bar is hidden. A button with a listener passes
 * the dialog and its BUTTON_POSITIVE or BUTTON_NEGATIVE code to that listener and leaves closing
 * to it; a button without one just dismisses the dialog.
 */
package com.velrotro.pke.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.gizwits.pke.R;

/**
 * 自定义提示对话框：标题、内容和最多两个按钮（layout customdialog），由 Builder 创建。
 * 按钮的监听收到对话框本身，由监听自己 dismiss。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * -1 means no gravity was set, so create keeps the alignment from the layout.
		 */
		private int messageGravity = -1;
		// 最近一次 create() 的内容控件，create() 之后设置的对齐方式也能生效
		private TextView messageView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int textId,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getString(textId);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getString(textId);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置内容的对齐方式（Gravity），在 create() 之前或之后调用都可以。
		 */
		public Builder setMessageGravity(int gravity) {
			this.messageGravity = gravity;
			// Only the view from the latest create changes; dialogs built earlier keep the gravity
			// they had.
			if (messageView != null) {
				messageView.setGravity(gravity);
			}
			return this;
		}

		public CustomDialog create() {
			// Each create builds a new dialog, so one builder can produce several dialogs with the
			// same content.
			final CustomDialog dialog = new CustomDialog(context, R.style.testdialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.customdialog, null);

			TextView titleView = (TextView) layout.findViewById(R.id.customdialog_title);
			setTextOrHide(titleView, title);
			messageView = (TextView) layout.findViewById(R.id.customdialog_message);
			setTextOrHide(messageView, message);
			if (messageGravity != -1) {
				messageView.setGravity(messageGravity);
			}

			boolean hasPositive = setButton(dialog,
					(Button) layout.findViewById(R.id.customdialog_positive),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			boolean hasNegative = setButton(dialog,
					(Button) layout.findViewById(R.id.customdialog_negative),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			// 没有按钮时隐藏整个按钮栏
			if (!hasPositive && !hasNegative) {
				layout.findViewById(R.id.customdialog_buttons).setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * TextUtils.isEmpty treats null and "" alike, so both hide the view.
		 */
		private void setTextOrHide(TextView view, String text) {
			if (TextUtils.isEmpty(text)) {
				view.setVisibility(View.GONE);
			} else {
				view.setText(text);
			}
		}

		private boolean setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Unlike the title and message, only null hides a button; an empty text still shows an
			// empty button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return false;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			return true;
		}
	}
}
