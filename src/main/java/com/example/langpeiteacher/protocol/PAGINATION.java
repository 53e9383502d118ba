/*
 * Carries paging state in both directions. fromJson reads four keys, and toJson writes the same
 * four keys back, so the two methods round-trip each other.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页
 * 
 */
@SuppressWarnings("serial")
public class PAGINATION extends Model {

	public int totalEntityNum;

	public int totalPageNum;

	/**
	 * hasNext is an integer flag rather than a boolean; a missing key reads as 0.
	 */
	public int hasNext;

	/**
	 * currentPage is text, so a numeric 3 from the server becomes "3" and is written back as the
	 * string "3".
	 */
	public String currentPage;

	public static PAGINATION fromJson(JSONObject json) throws JSONException {
		if (json == null)
			return null;

		PAGINATION pageinfo = new PAGINATION();
		pageinfo.totalEntityNum = json.optInt("totalEntityNum");
		pageinfo.totalPageNum = json.optInt("totalPageNum");

		pageinfo.hasNext = json.optInt("hasNext");

		pageinfo.currentPage = json.optString("currentPage");

		return pageinfo;

	}

	public JSONObject toJson() throws JSONException {

		JSONObject json = new JSONObject();
		json.put("totalEntityNum", totalEntityNum);
		json.put("totalPageNum", totalPageNum);

		json.put("hasNext", hasNext);

		// If currentPage is null, put drops the key, and a later fromJson reads it back as an
		// empty string.
		json.put("currentPage", currentPage);

		return json;
	}

}
