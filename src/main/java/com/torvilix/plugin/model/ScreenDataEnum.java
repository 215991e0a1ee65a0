/*
 * Lists widget kinds, each holding its own constant name as a string that getScreeDataType
 * returns.
 */
package com.torvilix.plugin.model;

public enum ScreenDataEnum {
	TEXT("TEXT"),
	BUTTON("BUTTON"),
	CHECKBOX("CHECKBOX"),
	SPINNER("SPINNER"),
	RADIOBUTTON("RADIOBUTTON"),
	RADIOGROUP("RADIOGROUP"),
	TOGGLEBUTTON("TOGGLEBUTTON");
	
	private String screenDataType;
	
	private ScreenDataEnum(String screenDataType){
		this.screenDataType = screenDataType;
	}
	
	public String getScreeDataType(){
		return this.screenDataType;
	}
	
}
