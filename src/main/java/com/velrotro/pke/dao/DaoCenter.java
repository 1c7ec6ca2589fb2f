/*
 * Keeps one shared RootDao and the create statements it opens the database with. initDaoCenter
 * must run with a Context before open, close, isOpen or getDao, because dao is null until then.
 * MessageDao also locks on this shared instance around its data calls.
 */
package com.velrotro.pke.dao;

import android.content.Context;

/*********************************************************************
 ** 功能：Dao管理类
 *********************************************************************/
public class DaoCenter {
	/** daoCenter实例 */
	private static DaoCenter daoCenter;
	private RootDao dao;

	private String[] createStrings;

	public static DaoCenter getInstance() {
		if (daoCenter == null) {
			daoCenter = new DaoCenter();
		}
		return daoCenter;
	}

	public void initDaoCenter(Context context) {
		dao = new RootDao(context);
		createStrings = new String[] { DBContent.MESSAGE_CREATE, DBContent.AUTHORITY_CREATE };
	}

	public void open() {
		dao.open(DBContent.DB_NAME, createStrings, DBContent.AUTHORITY_CREATE);
	}

	public void close() {
		dao.close();
	}

	public RootDao getDao() {
		return dao;
	}

	public void setDao(RootDao dao) {
		this.dao = dao;
	}

	public boolean isOpen() {
		boolean result = false;
		if (dao.getDb() != null) {
			result = true;
		}
		return result;
	}

}
