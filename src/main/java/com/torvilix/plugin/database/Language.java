/*
 * Plain row object for the Language table whose public fields LanguageDAO fills from a cursor; the
 * fixed serialVersionUID keeps serialized instances readable while the fields stay the same.
 */
package com.torvilix.plugin.database;

import android.provider.BaseColumns;

import java.io.Serializable;

public class Language implements BaseColumns, Serializable {
	/**
	 * default version ID
	 */
	private static final long serialVersionUID = 3169000021361102327L;
	
	public int id;
	public String code;
	public String name;
	
	public Language() {
		// empty
	}

	public Language(int id, String code, String name) {
		super();
		this.id = id;
		this.code = code;
		this.name = name;
	}
	
	/**
	 * Yields for example "Language: {[id: 1] ; [code: af] ; [name: AFRIKAANS]}".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Language: {[");
		sb.append("id: "+id);
		sb.append("] ; [");
		sb.append("code: "+code);
		sb.append("] ; [");
		sb.append("name: "+name);
		sb.append("]}");
		return sb.toString();
	}

}
