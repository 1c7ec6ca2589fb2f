/*
 * Binds a list of Message objects to reusable row views for an Android list, and caches each row's
 * child views in a MessageViewHolder stored as the row's tag. Each bind picks a background by
 * position and fills the text. It then decides whether the row is expanded from three shared
 * fields: id (the row to toggle), lastid (the last toggled row) and message_collapsed (the state
 * of that row). A row's delete button removes the message through MessageManager by its database
 * id, then asks the registered ListCallbackListener to refresh.
 */
package com.velrotro.pke.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.manager.MessageManager;
import com.velrotro.pke.model.Message;
import com.velrotro.pke.utility.FormatUtil;

import java.util.ArrayList;

/**
 * 消息列表适配器
 */
public class RMessageAdapter extends BaseAdapter {
	Context context;
	/**
	 * Held by reference, not copied, so changes the caller makes to its list show up on the next
	 * bind.
	 */
	ArrayList<Message> messageList;
	LayoutInflater layoutInflater;
	/**
	 * Describes only the row at lastid; as a Boolean it is unboxed in the toggle checks, so
	 * setting it to null would fail on the next bind that reads it.
	 */
	public Boolean message_collapsed = true;
	/**
	 * Position of the row to toggle; the bind that toggles it sets it back to -1.
	 */
	public int id = -1;
	/**
	 * A list position, not a database id, so after a delete or reorder it refers to whatever
	 * message then sits at that position; -1 until the first toggle.
	 */
	public int lastid = -1;
	ListCallbackListener listCallbackListener;

	public RMessageAdapter(Context context,
			ArrayList<Message> messageList) {
		super();
		this.context = context;
		this.messageList = messageList;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return messageList.size();
	}

	public Object getItem(int position) {
		return messageList.get(position);
	}

	/**
	 * Uses the position as the id, so ids shift when rows are deleted.
	 */
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Example: with id set to 2 and lastid -1, row 2 expands and lastid becomes 2. Setting id to 2
	 * again collapses it. Setting id to 5 next expands row 5 and moves lastid, so row 2 shows
	 * collapsed when rebound.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		MessageViewHolder message_holder;
		// A new view gets a fresh holder; a recycled view brings back the holder made for it, so
		// findViewById runs only on inflation.
		if (convertView == null) {
			message_holder = new MessageViewHolder();
			convertView = initView(message_holder);
			convertView.setTag(message_holder);
		} else {
			message_holder = (MessageViewHolder) convertView.getTag();
		}
		// The first check wins, so in a one-row list that row gets the first-row background.
		if (position == 0) {
			message_holder.message_content
					.setBackgroundResource(R.drawable.v2_setting_bg1);
		} else if (position == messageList.size() - 1) {
			message_holder.message_content
					.setBackgroundResource(R.drawable.v2_setting_bg3);
		} else {
			message_holder.message_content
					.setBackgroundResource(R.drawable.v2_setting_bg2);
		}

		// 数据源
		Message msg = messageList.get(position);

		// 当前item所在数据库id
			message_holder.sqlId = (msg.getSqlId());
		// 消息内容
		message_holder.message_content_item.setText(msg.getContent());

		// 消息发送日期
		String time = FormatUtil.timeFormat(msg.getTime());
		message_holder.message_time_item.setText(time);

		// 是否已展开
		message_holder.message_expanded = (msg.getExpanded());

		// 详情文本
		if (msg.getExpanded() == 1) {
			// An expanded value of exactly 1 appends the detail after the date, separated by four
			// spaces; any other value shows the date alone.
			message_holder.message_icon.setVisibility(View.VISIBLE);
			message_holder.message_detail_item.setText(FormatUtil
					.dateFormat(msg.getTime())
					+ "    "
					+ msg.getDetail());
		} else {
			message_holder.message_icon.setVisibility(View.VISIBLE);
			message_holder.message_detail_item.setText(FormatUtil
					.dateFormat(msg.getTime()));
		}

		
		// 删除按钮
		message_holder.message_delete_btn.setTag(message_holder.sqlId);
		// The tag is reset from sqlId on every bind, so a recycled row deletes the message it
		// currently shows.
		message_holder.message_delete_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds an autoboxed int, so this Integer cast matches what was stored.
				int sqlid = (Integer) v.getTag();
				MessageManager.getInstance().deleteMessageById(sqlid);
				
				// With no listener set, the message is still deleted but nothing here refreshes
				// messageList.
				if(listCallbackListener != null){
					listCallbackListener.updateList();
				}
			}
		});
		

		// 展开与收起切换
		if (id == position) {

			// A second tap on the same row flips the shared flag; the toggle is applied once, and
			// later binds of that row show the flag as it is.
			if (id == getLastid()) {

				if (getMessage_collapsed()) {

					message_holder.message_collapsed = false;
					setMessage_collapsed(false);

					Log.v("holder1", message_holder.message_collapsed + "");
				} else if (!getMessage_collapsed()) {
					Log.v("holder2", message_holder.message_collapsed + "");
					message_holder.message_collapsed = true;
					setMessage_collapsed(true);
				}
			} else {
				// A newly toggled row: forcing the flag to collapsed first makes the check below
				// take the expand branch, so the new row opens before lastid moves to it.
				setMessage_collapsed(true);
				if (getMessage_collapsed()) {

					message_holder.message_collapsed = false;
					setMessage_collapsed(false);
					Log.v("holder11", message_holder.message_collapsed + "");

				} else if (!getMessage_collapsed()) {
					Log.v("holder22", message_holder.message_collapsed + "");
					message_holder.message_collapsed = true;
					setMessage_collapsed(true);

				}
				setLastid(id);
			}
			id = -1;

		} else {
			// Only the last toggled row can be expanded; all others are collapsed on every bind.
			message_holder.message_collapsed = position != getLastid() || getMessage_collapsed();
		}

		if (!message_holder.message_collapsed) {

			message_holder.message_delete_btn.setVisibility(View.VISIBLE);
			message_holder.message_icon
					.setBackgroundResource(R.drawable.v2_icon_down);
			message_holder.message_detail_item.setVisibility(View.VISIBLE);
			// An expanded last row in a list of two or more swaps the last-row background for the
			// middle one.
			if (position == messageList.size() - 1
					&& messageList.size() > 1) {
				message_holder.message_content
						.setBackgroundResource(R.drawable.v2_setting_bg2);
			}

		} else if (message_holder.message_collapsed) {

			message_holder.message_delete_btn.setVisibility(View.GONE);
			message_holder.message_icon
					.setBackgroundResource(R.drawable.v2_icon_back);
			message_holder.message_detail_item.setVisibility(View.GONE);

		}

		return convertView;
	}

	/**
	 * Inflates the row layout and looks up its six child views once, storing them in the holder.
	 */
	private View initView(MessageViewHolder message_holder) {
		View convertView = layoutInflater.inflate(
				R.layout.message_page_listview_item, null);
		message_holder.message_content = (RelativeLayout) convertView
				.findViewById(R.id.message_content);
		message_holder.message_content_item = (TextView) convertView
				.findViewById(R.id.message_content_item);
		message_holder.message_time_item = (TextView) convertView
				.findViewById(R.id.message_time_item);
		message_holder.message_icon = (ImageView) convertView
				.findViewById(R.id.message_icon);
		message_holder.message_delete_btn = (Button) convertView
				.findViewById(R.id.message_delete_btn);
		message_holder.message_detail_item = (TextView) convertView
				.findViewById(R.id.message_detail_item);
		return convertView;
	}

	public final class MessageViewHolder {
		public TextView message_content_item, message_time_item,
				message_detail_item;
		public Button message_delete_btn;
		public ImageView message_icon;
		public RelativeLayout message_content;
		/**
		 * Set by each bind and read by getView to choose which views to show or hide.
		 */
		public boolean message_collapsed = true;
		public int message_expanded;
		public int sqlId;

	}

	public ArrayList<Message> getMessageList() {
		return messageList;
	}

	/**
	 * Only replaces the reference; nothing here refreshes the view.
	 */
	public void setMessageList(ArrayList<Message> messageList) {
		this.messageList = messageList;
	}

	public Boolean getMessage_collapsed() {
		return message_collapsed;
	}

	public void setMessage_collapsed(Boolean message_collapsed) {
		this.message_collapsed = message_collapsed;
	}

	public int getLastid() {
		return lastid;
	}

	public void setLastid(int lastid) {
		this.lastid = lastid;
	}
	
	public ListCallbackListener getListCallbackListener() {
		return listCallbackListener;
	}

	public void setListCallbackListener(ListCallbackListener listCallbackListener) {
		this.listCallbackListener = listCallbackListener;
	}

	/**
	 * updateList is called after each delete from a row's button.
	 */
	public interface ListCallbackListener {
		public void updateList();
	}

}
