/*
 * Pairs a PluginInformation with an ApplicationInformation so both travel as one Parcelable. Each
 * part is written as a nested Parcelable, appInfo first. Each is read back in that order with this
 * class's loader.
 */
package com.torvilix.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginInfoData implements Parcelable {
	public ApplicationInformation appInfo;
	public PluginInformation pluginInfo;
	
	public PluginInfoData(){
		
	}
	
	public PluginInfoData(PluginInformation pluginInfo, ApplicationInformation appInfo) {
		this.pluginInfo = pluginInfo;
		this.appInfo = appInfo;
	}
	
	public PluginInfoData(Parcel source){
		readFromParcel(source);
	}
	
	public static final Parcelable.Creator<PluginInfoData> CREATOR = new Parcelable.Creator<PluginInfoData>(){

		@Override
		public PluginInfoData[] newArray(int size) {
			return new PluginInfoData[size];
		}

		@Override
		public PluginInfoData createFromParcel(Parcel source) {
			return new PluginInfoData(source);
		}
		
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable accepts null, and readParcelable then returns null, so either part may
		// be missing.
		dest.writeParcelable(this.appInfo, flags);
		dest.writeParcelable(this.pluginInfo, flags);
	}
	
	/**
	 * Unlike the other model classes, this reader is public. Calling it on a filled object
	 * replaces both fields with what the Parcel holds next.
	 */
	public void readFromParcel(Parcel source){
		// The class loader lets the reader find the nested classes' CREATOR fields.
		this.appInfo = source.readParcelable(getClass().getClassLoader());
		this.pluginInfo = source.readParcelable(getClass().getClassLoader());
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("PluginInfoData[");
		sb.append("appInfo=");
		sb.append(this.appInfo);
		sb.append(", pluginInfo=");
		sb.append(this.pluginInfo);
		sb.append("]");
		return sb.toString();
	}
}
