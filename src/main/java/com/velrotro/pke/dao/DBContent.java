/*
 * Holds the database constants: the file name and version and, for each of the two tables, its
 * name and the SQL that creates it. DaoCenter passes both create statements to RootDao when it
 * opens the database.
 */
package com.velrotro.pke.dao;

/*********************************************************************
 ** 功能：定义app,db基础变量
 *********************************************************************/
public class DBContent {

	/** db name and version */
	public static final String DB_NAME = "PKE.db";
	public static final int DB_VERSION = 1;

	// ------------------------短信-------------------------------

	public static final String MESSAGE_TABLE = "messageinfo";

	/**
	 * The message table has an autoincrement sqlId key plus content, detail, time, an integer
	 * expanded flag and mark. Time is stored as text, so ordering by it sorts strings.
	 */
	public static final String MESSAGE_CREATE = " create table if not exists " + MESSAGE_TABLE + " ( "
			+ "sqlId integer primary key autoincrement, " + " content varchar(10), "
			+ " detail varchar(50), time varchar(20), expanded integer, mark varchar(200)" + ")";

	// ------------------------身份验证------------------------------

	public static final String AUTHORITY_TABLE = "authorityinfo";

	/**
	 * This statement has no "if not exists" clause, unlike the message table, so it succeeds only
	 * while authorityinfo does not exist yet.
	 */
	public static final String AUTHORITY_CREATE = " create table " + AUTHORITY_TABLE + " ( "
			+ "sqlId integer primary key autoincrement, " + " carphone varchar(20), "
			+ "password varchar(20), ownerphone varchar(20), securityquestion integer(20), answer varchar(20)" + ")";

}
