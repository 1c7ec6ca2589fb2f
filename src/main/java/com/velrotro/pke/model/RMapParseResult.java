/*
 * Gson fills status and the results list from JSON keys of the same names, leaving either null
 * when its key is absent.
 */
package com.velrotro.pke.model;

import java.util.List;

/**
 * 逆地理编码json结果，由Gson按字段名解析
 */
public class RMapParseResult {
	private String status; // "OK"表示成功
	private List<RMapResult> results;

	public String getStatus() {
		return status;
	}

	public List<RMapResult> getResults() {
		return results;
	}

}
