/*
 * Carries a single plugin version number as a Parcelable. That int is the only value written and
 * read, so it forms the whole parcel layout.
 */
package com.torvilix.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginInformation implements Parcelable {
	public int pluginVersion;
	
	public PluginInformation(){
		
	}
	
	public PluginInformation(int pluginVersion, boolean isDatabaseEmpty) {
		this.pluginVersion = pluginVersion;
	}
	
	public PluginInformation(Parcel source){
		readFromParcel(source);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// An instance whose version was never set writes and reads back 0, the int default.
		dest.writeInt(this.pluginVersion);
	}
	
	private void readFromParcel(Parcel source){
		this.pluginVersion = source.readInt();
	}

	public static final Parcelable.Creator<PluginInformation> CREATOR = new Parcelable.Creator<PluginInformation>(){

		@Override
		public PluginInformation[] newArray(int size) {
			return new PluginInformation[size];
		}

		@Override
		public PluginInformation createFromParcel(Parcel source) {
			return new PluginInformation(source);
		}
		
	};
	
	/**
	 * PluginInfoData.toString appends this object directly, so this text appears inside that
	 * output.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("PluginInformation[");
		sb.append("version=");
		sb.append(this.pluginVersion);
		sb.append("]");
		
		return sb.toString();
	}
}
