/*
 * Lists the messages held by MessageManager in an expandable list and lets the user delete one or
 * all of them. Tapping a row toggles its detail text and delete button and collapses the row
 * expanded before it, so at most one stays open via the shared mMessage field. Row text comes from
 * string resources named inside each message; when the message's mark holds position JSON, the
 * detail resource is filled with location, status, direction, speed and rounded coordinates in
 * English or Chinese by the device locale. The activity's data list is the same list the adapter
 * reads, so clearing or removing from either updates both.
 */
package com.velrotro.pke.activity.setting;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.google.gson.Gson;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.manager.MessageManager;
import com.velrotro.pke.model.Message;
import com.velrotro.pke.model.Position;
import com.velrotro.pke.model.PositionInfo;
import com.velrotro.pke.view.CustomDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The same list object is handed to MessageAdapter, so data.clear() in showClearMessage also
	 * empties the adapter.
	 */
	private List<Message> data;
	private ListView lvMessage;
	private MessageAdapter adapter;
	/**
	 * The last row tapped; used to collapse it when a different row is tapped.
	 */
	private Message mMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_message);
		initView();
	}

	public void initView() {
		setHeaderTitle(R.string.set_message);
		setHeaderLeftButton(R.string.all_back, this);
		setHeaderRightButton(R.string.all_empty, this);
		lvMessage = (ListView) findViewById(R.id.message_listview);
		data = MessageManager.getInstance().getAllMessage();
		// With a null or empty list no adapter is set and the clear button in the header is
		// hidden.
		if (data != null && data.size() != 0) {
			adapter = new MessageAdapter(this, data);
			lvMessage.setAdapter(adapter);
		} else {
			setHeaderRightVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_lefttopbtn:
			finish();
			break;
		case R.id.base_righttopbtn:
			showClearMessage();
			break;
		default:
			break;
		}
	}

	class MessageAdapter extends BaseAdapter {
		private List<Message> mList;
		private LayoutInflater mInflater;
		private SimpleDateFormat mTimeFormat, mDateFormat;
		private Context mContext;

		public MessageAdapter(Context context, List<Message> list) {
			mList = list;
			mInflater = LayoutInflater.from(context);
			// Row time uses month-day hour:minute; the detail line starts with the full
			// year-month-day date.
			mTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
			mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			mContext = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, not stored message ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates its layout once and caches the child views in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.message_page_listview_item, null);
				holder = new ViewHolder();
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.message_content_item);
				holder.tvDetail = (TextView) convertView
						.findViewById(R.id.message_detail_item);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.message_time_item);
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.message_icon);
				holder.btnDelete = (Button) convertView
						.findViewById(R.id.message_delete_btn);
				holder.rlytMessage = (RelativeLayout) convertView
						.findViewById(R.id.message_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The first row gets bg1, the last bg3 and the rest bg2; with one row, position 0 is
			// also the last but bg1 wins since it is tested first.
			if (position == 0) {
				holder.rlytMessage.setBackgroundResource(R.drawable.v2_setting_bg1);
			} else if (position == getCount() - 1) {
				holder.rlytMessage.setBackgroundResource(R.drawable.v2_setting_bg3);
			} else {
				holder.rlytMessage.setBackgroundResource(R.drawable.v2_setting_bg2);
			}

			Message msg = mList.get(position);
			// An expanded flag of 0 hides detail and delete; any other value shows them.
			if (msg.getExpanded() == 0) {
				holder.tvDetail.setVisibility(View.GONE);
				holder.btnDelete.setVisibility(View.GONE);
			} else {
				holder.tvDetail.setVisibility(View.VISIBLE);
				holder.btnDelete.setVisibility(View.VISIBLE);

			}
			holder.tvContent.setText(getResourceText(msg.getContent()));
			// The message is kept as the view's tag so the click handler acts on the message this
			// recycled row currently shows.
			holder.rlytMessage.setTag(msg);
			holder.rlytMessage.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					Message message = (Message) v.getTag();
					// Collapse the previously expanded message
					if (mMessage != null && mMessage != message) {
						mMessage.setExpanded(0);

					}

					if (message.getExpanded() == 1) {
						message.setExpanded(0);

					} else {
						message.setExpanded(1);
					}
					// Rebinds every visible row, which applies the new flags and runs the arrow
					// animation in getView.
					notifyDataSetChanged();
					mMessage = message;

				}
			});

			holder.btnDelete.setTag(msg);
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = (Message) v.getTag();
					// Removes the message from the shared list for the display, then deletes its
					// stored copy by getSqlId.
					mList.remove(message);
					notifyDataSetChanged();
					MessageManager.getInstance().deleteMessageById(
							message.getSqlId());

				}
			});

			// getTime holds epoch milliseconds as a string; a non-numeric value makes
			// Long.parseLong throw NumberFormatException.
			holder.tvTime.setText(mTimeFormat.format(new Date(Long.parseLong(msg
					.getTime()))));
			// Default detail is date plus resource text; it is replaced below when the mark
			// carries position JSON.
			holder.tvDetail.setText(mDateFormat.format(new Date(Long.parseLong(msg
					.getTime())))
					+ " "
					+ getResourceText(msg.getDetail()));
			startArrowAnimation(holder.ivIcon, msg.getExpanded());
			// A non-empty mark is parsed by Gson as PositionInfo, which holds English and Chinese
			// Position variants.
			if (!TextUtils.isEmpty(msg.getMark())) {
				Gson gson = new Gson();
				PositionInfo posInfo = gson.fromJson(msg.getMark(), PositionInfo.class);
				if (posInfo != null) {
					Position mPosition;
					Locale locale = mContext.getResources().getConfiguration().locale;
					// Only an English-language locale picks getEn; any other language, or a null
					// locale, picks getCn.
					if (locale != null && Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
						mPosition = posInfo.getEn();
					} else {
						mPosition = posInfo.getCn();
					}

					String location, status, direction, speed, longitude, latitude;
					// Each missing text field is shown as "--" instead of null.
					location = mPosition.getLocation() == null ? "--" : mPosition.getLocation();
					status = mPosition.getStatus() == null ? "--" : mPosition.getStatus();
					direction = mPosition.getDirection() == null ? "--" : mPosition.getDirection();
					speed = mPosition.getSpeed() == null ? "--" : mPosition.getSpeed();
					// Coordinate is stored as "longitude:latitude"
					longitude = round(mPosition.getCoordinate().split(":")[0]);
					// The coordinate must contain ':' and both halves must parse as numbers, or
					// split index 1 or round throws.
					latitude = round(mPosition.getCoordinate().split(":")[1]);
					// The detail resource acts as a format string fed these six values in this
					// order.
					String detail = String.format(getResourceText(msg.getDetail()), location, status, direction, speed, longitude, latitude);
					holder.tvDetail.setText(detail);
				}
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView tvContent;
		TextView tvTime;
		ImageView ivIcon;
		Button btnDelete;
		RelativeLayout rlytMessage;
		TextView tvDetail;
	}

	/**
	 * Confirmation dialog: the negative button only closes it; the positive one deletes every
	 * stored message, clears the shared list, refreshes the adapter if one was created and hides
	 * the clear button.
	 */
	public void showClearMessage() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.tips_tips);
		builder.setMessage(R.string.tips_message_empty);
		builder.setNegativeButton(R.string.all_back,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.all_empty,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MessageManager.getInstance().deleteAllMessage();
						data.clear();
						// adapter stays null when the list was empty at start, so it is checked
						// before notifying.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						setHeaderRightVisibility(View.INVISIBLE);
					}
				});
		builder.create().show();
	}

	/**
	 * Looks up a string resource by name in the app package; an unknown name gives id 0, and
	 * getString then throws Resources.NotFoundException.
	 */
	public String getResourceText(String resourceName) {
		return this.getResources().getString(
				getResources().getIdentifier(resourceName, "string",
						getApplication().getPackageName()));
	}

	/**
	 * Rounds a decimal string to three places, e.g. "113.93456" gives "113.935"; the separator
	 * follows the default locale.
	 */
	public String round(String round) {
		DecimalFormat df = new DecimalFormat("0.000");
		double d = Double.parseDouble(round);
		return df.format(d) + "";
	}

	@SuppressLint("NewApi")
	@TargetApi(11)
	public void startArrowAnimation(View v, int expand) {
		// The arrow turns 0→90 degrees over 500 ms when expanding and back when collapsing; a view
		// already at the target angle, or mid-turn, starts nothing, so rebinding all rows does not
		// restart animations.
		if (v.getRotation() == 0 && expand == 1) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation",
					0, 90);
			animator.setDuration(500);
			animator.start();
		} else if (v.getRotation() == 90 && expand == 0) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation",
					90, 0);
			animator.setDuration(500);
			animator.start();
		}
	}
}
