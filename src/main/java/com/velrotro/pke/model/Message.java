/*
 * Holds one message row; RootDao fills and writes these fields by matching their names to the
 * messageinfo columns, so renaming a field changes which column it maps to.
 */
package com.velrotro.pke.model;

/**
 * 消息类，字段名与表messageinfo的列名一致（RootDao按名字读写）
 */
public class Message {
	private int sqlId; // 数据库id
	private String content; // 消息标题（字符串资源名）
	private String detail; // 消息内容（字符串资源名）
	private String time; // 时间，毫秒数的文本
	private String mark; // 附加信息，定位消息存位置的json
	/**
	 * As an int field it is read with getInt and written with put(Integer) by RootDao, so it
	 * round-trips through the table unchanged.
	 */
	private int expanded; // 列表中是否展开，0:收起 1:展开

	public int getSqlId() {
		return sqlId;
	}

	public void setSqlId(int sqlId) {
		this.sqlId = sqlId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public int getExpanded() {
		return expanded;
	}

	public void setExpanded(int expanded) {
		this.expanded = expanded;
	}

}
