/*
 * Wraps MessageDao for the rest of the app. It lists messages newest time first and trims the
 * table toward 99 rows after each addOneMessage. addOneMessageBySql writes directly with execSQL
 * and does no trimming. The other methods pass their arguments straight to the MessageDao
 * singleton and return its result.
 */
package com.velrotro.pke.manager;

import android.database.SQLException;

import com.velrotro.pke.dao.DBContent;
import com.velrotro.pke.dao.DaoCenter;
import com.velrotro.pke.dao.MessageDao;
import com.velrotro.pke.model.Message;

import java.util.List;

/*********************************************************************
 ** 功能：MessageManager
 *********************************************************************/
public class MessageManager {

	/** 单一实例，方便访问 */
	private static MessageManager messageManager;

	/**
	 * 描述：获得MessageManager的单例
	 * 
	 * @return messageManager
	 */
	public static synchronized MessageManager getInstance() {
		if (messageManager == null) {
			messageManager = new MessageManager();
		}
		return messageManager;
	}

	/**
	 * 描述：获得当前手机下所有的报警
	 * 
	 * @return List<Message>
	 */

	public List<Message> getAllMessage() {
		// time is text, so "time desc" is a string sort. It matches chronological order only if
		// every time uses one fixed-width format.
		List<Message> result = MessageDao.getInstance().getAllMessage("time desc");
		return result;
	}

	/**
	 * 描述：添加一条报警信息
	 * 
	 * @param message
	 * @return 插入的sqlId
	 */
	public int addOneMessage(Message message) {
		int result = MessageDao.getInstance().add(message);
		// 检查是否超过上限
		isOverFlow();
		return result;
	}

	/**
	 * 描述：根据id更新信息
	 * 
	 * @param id
	 *            需要更新的信息ID
	 * @param detail
	 *            更新的信息内容
	 * @return true:更新成功;false:更新失败
	 */
	public boolean updateMessageById(int id, Message detail) {
		boolean result = MessageDao.getInstance().updateMessageById(id, detail);
		return result;
	}

	/**
	 * 描述：直接用Sql添加一条Message
	 * 
	 * @param message
	 * @return true:添加成功;false:添加失败
	 */
	public boolean addOneMessageBySql(Message message) {
		boolean result = false;
		if (message != null) {
			try {
				String sql = "insert into " + DBContent.MESSAGE_TABLE
						+ "(content,detail,time,expanded) values(?,?,?,?)";
				// Values are bound through placeholders as strings. String.valueOf turns a null
				// field into the text "null", not SQL NULL. The new sqlId is neither returned nor
				// set on the message.
				DaoCenter.getInstance().getDao().getDb().execSQL(sql,
						new Object[] { String.valueOf(message.getContent()), String.valueOf(message.getDetail()),
								String.valueOf(message.getTime()), String.valueOf(message.getExpanded()) });
				result = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Removes at most one row per call, and only when the table holds 100 or more. With 100 rows
	 * the oldest is deleted, leaving 99.
	 */
	public void isOverFlow() {
		List<Message> resultList = MessageDao.getInstance().getAllMessage("time desc");
		if (resultList.size() > 99) {
			// The list is sorted newest first, so its last element is the oldest message.
			Message targetMessage = resultList.get(resultList.size() - 1);
			MessageDao.getInstance().delete(targetMessage);
		}
	}

	public Message findMessageById(int messageId) {
		Message resultMessage = MessageDao.getInstance().findMessageByID(messageId);
		return resultMessage;
	}

	public Message findMessage(Message message) {
		// Only the argument's sqlId is used. A null message throws a NullPointerException here.
		Message resultMessage = MessageDao.getInstance().findMessageByID(message.getSqlId());
		return resultMessage;
	}

	public boolean deleteOneMessage(Message message) {
		boolean result = MessageDao.getInstance().delete(message);
		return result;
	}

	public boolean deleteMessageById(int messageId) {
		boolean result = MessageDao.getInstance().deleteById(messageId);
		return result;
	}

	/**
	 * 描述：删除所有警告信息
	 */
	public boolean deleteAllMessage() {
		boolean result = MessageDao.getInstance().deleteAll();
		return result;
	}

}
