/*
 * Reads and writes rows of the message table through the DaoCenter singleton. Most methods first
 * check center.isOpen() and hold the DaoCenter lock while calling RootDao. They return -1, false
 * or null when the database is closed or the input is rejected. get99Messages and getOneMsg
 * instead run raw SQL on the database handle, newest time first.
 */
package com.velrotro.pke.dao;

import android.database.Cursor;

import com.velrotro.pke.model.Message;

import java.util.ArrayList;
import java.util.List;

/*********************************************************************
 ** 功能：MessageDao
 *********************************************************************/
public class MessageDao {

	private String tableName = DBContent.MESSAGE_TABLE;
	private DaoCenter center = null;
	/** MessageDao单一实例，方便访问 */
	private static MessageDao messageDao;

	public MessageDao() {
		center = DaoCenter.getInstance();
	}

	/**
	 * 描述：获得MessageDao的实例
	 * 
	 * @return MessageDao
	 */
	public static synchronized MessageDao getInstance() {
		if (messageDao == null) {
			messageDao = new MessageDao();
		}
		return messageDao;
	}

	/**
	 * 描述：获得消息列表
	 * 
	 * @return List<Message>
	 */
	@SuppressWarnings("unchecked")
	public List<Message> getAllMessage(String orderBy) {
		List<Message> messageList = new ArrayList<Message>();
		// RootDao returns untyped rows that are cast to Message. A null or empty result gives an
		// empty list, never null.
		List<Object> resultList = center.getDao().queryAllDataOrderBy(tableName, Message.class, orderBy);
		if (resultList != null && resultList.size() > 0) {
			for (Object object : resultList) {
				messageList.add((Message) object);
			}
			return messageList;
		}
		return messageList;
	}

	/**
	 * 描述：添加一条消息
	 * 
	 * @param message
	 * @return 插入的sqlId，失败时为-1
	 */
	public int add(Message message) {
		int insertCode = -1;
		if (message != null) {
			if (center.isOpen()) {
				synchronized (center) {
					// RootDao returns a long, which is narrowed to int here. A non-negative id is
					// copied into the message so the caller's object carries its row key.
					insertCode = (int) center.getDao().insert(tableName, message, "sqlId");
					if (insertCode > -1) {
						message.setSqlId(insertCode);
					}
				}
			}
		}
		return insertCode;
	}

	/**
	 * 描述：根据id找到一条消息
	 * 
	 * @param messageId
	 * @return Message
	 */
	@SuppressWarnings("unchecked")
	public Message findMessageByID(int messageId) {
		// Id 0 returns null without a query. SQLite autoincrement keys start at 1.
		if (messageId != 0) {
			if (center.isOpen()) {
				synchronized (center) {
					String condition = "sqlId = " + messageId;
					List<Object> list = center.getDao().queryOneData(tableName, Message.class, condition);
					if (list != null && list.size() > 0) {
						return (Message) list.get(0);
					} else {
						return null;
					}
				}
			}
		}
		return null;

	}

	/**
	 * 描述：删除一条消息
	 * 
	 * @param message
	 * @return true:删除成功;false:删除失败
	 */
	public boolean delete(Message message) {
		boolean flag = false;
		if (message != null) {
			if (center.isOpen()) {
				synchronized (center) {
					// Success means at least one row was removed. Zero rows deleted returns false.
					long code = center.getDao().deleteOneData(tableName, "sqlId", message.getSqlId());
					if (code >= 1) {
						flag = true;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 描述：根据id删除一条消息
	 * 
	 * @param messageID
	 * @return true:删除成功;false:删除失败
	 */
	public boolean deleteById(int messageID) {
		boolean flag = false;
		// Only -1 is rejected here, while findMessageByID rejects 0. Any other id reaches the
		// delete.
		if (messageID != -1) {
			if (center.isOpen()) {
				synchronized (center) {
					long code = center.getDao().deleteOneData(tableName, "sqlId", messageID);
					if (code >= 1) {
						flag = true;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 描述：根据id更新一条消息
	 * 
	 * @param messageId
	 * @param detail
	 */
	public boolean updateMessageById(int messageId, Message detail) {
		boolean flag = false;
		if (messageId != -1) {
			if (center.isOpen()) {
				synchronized (center) {
					// The whole Message passed as detail goes to RootDao for the row keyed by
					// messageId. Success means a count of at least one.
					long code = center.getDao().updateOneData(tableName, "sqlId", messageId, detail);
					if (code >= 1) {
						flag = true;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 描述：删除所有的消息
	 * 
	 */
	public boolean deleteAll() {
		boolean result = false;
		// Clearing an already empty table returns false, because success needs at least one
		// deleted row.
		if (center.getDao().deleteAllData(tableName) >= 1) {
			result = true;
		}
		return result;
	}

	// 获得最新的99条消息
	public List<Message> get99Messages() {
		List<Message> list = new ArrayList<Message>();
		Message Message;
		try {
			// Columns are read by position, so the getInt and getString indexes below must follow
			// this column order. mark is not selected.
			String sql = "select sqlId,content,detail,time,expanded "
					+ " from messageinfo order by time desc limit 99";
			Cursor cur = DaoCenter.getInstance().getDao().getDb().rawQuery(sql, null);
			if (cur != null && cur.getCount() >= 0) {
				while (cur.moveToNext()) {
					Message = new Message();
					Message.setSqlId(cur.getInt(0));
					Message.setContent(cur.getString(1));
					Message.setDetail(cur.getString(2));
					Message.setTime(cur.getString(3));
					Message.setExpanded(cur.getInt(4));
					list.add(Message);
				}
			}
			cur.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getOneMsg() {
		String result = "";
		try {
			// Reads only the newest row as "content:detail" (column 1, then column 0). The result
			// is an empty string when the table is empty or the query throws.
			String sql = "select detail,content " + " from messageinfo order by time desc limit 1";
			Cursor cur = DaoCenter.getInstance().getDao().getDb().rawQuery(sql, null);
			if (cur != null && cur.getCount() >= 0) {
				while (cur.moveToNext()) {
					result = cur.getString(1) + ":" + cur.getString(0);
				}
			}
			cur.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
