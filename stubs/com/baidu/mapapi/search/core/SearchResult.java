// Stand-in for the Baidu map SDK's search answer (com.baidu.mapapi.search.core.SearchResult): the
// error code every search answer carries.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public ERRORNO error;

	public enum ERRORNO {
		NO_ERROR
	}
}
