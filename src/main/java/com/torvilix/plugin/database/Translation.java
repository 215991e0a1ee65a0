/*
 * Plain row object for the Translation table that TranslationDAO reads and writes through its
 * public fields. The no-argument constructor leaves the ints at 0 and the strings null, so
 * actualText and resourceId must be set before an insert can succeed.
 */
package com.torvilix.plugin.database;

import android.provider.BaseColumns;

import java.io.Serializable;

public class Translation implements BaseColumns, Serializable {

	/**
	 * default version ID
	 */
	private static final long serialVersionUID = 601357916797194418L;

	public int id;
	public String actualText;
	public int langId;
	public String resourceId;
	public int aIndex;
	public int quantity;
	

	public Translation() {
		super();
	}

	public Translation(int id, String actualText, int langId,
			String resourceId, int aIndex, int quantity) {
		super();
		this.id = id;
		this.actualText = actualText;
		this.langId = langId;
		this.resourceId = resourceId;
		this.aIndex = aIndex;
		this.quantity = quantity;
	}

	/**
	 * Yields for example "id: 4; actualText: Hallo; langId: 2; resourceId: app_name; aIndex: 0;
	 * quantity: 0".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id: ");
		sb.append(id);
		sb.append("; actualText: ");
		sb.append(actualText);
		sb.append("; langId: ");
		sb.append(langId);
		sb.append("; resourceId: ");
		sb.append(resourceId);
		sb.append("; aIndex: ");
		sb.append(aIndex);
		sb.append("; quantity: ");
		sb.append(quantity);
		
		return sb.toString();
	}
	
	

}
