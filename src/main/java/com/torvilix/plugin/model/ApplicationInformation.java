/*
 * Holds one app's display name, version, developer, package name, icon and a referrer flag, and
 * carries them between processes as a Parcelable. A Parcel is read by position, so writeToParcel
 * and readFromParcel must visit the fields in the same order: three strings, the icon, the package
 * name, then the flag as an int. Both the Parcel constructor and CREATOR go through
 * readFromParcel.
 */
package com.torvilix.plugin.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ApplicationInformation implements Parcelable {
	public String appName, appVersion, appDeveloper, packageName;
	public Bitmap appIcon;
	public boolean isReferrer;
	
	public ApplicationInformation(){
		
	}
	
	public ApplicationInformation(Parcel source){
		readFromParcel(source);
	}
	
	public static final Parcelable.Creator<ApplicationInformation> CREATOR = new Parcelable.Creator<ApplicationInformation>(){

		@Override
		public ApplicationInformation[] newArray(int size) {
			return new ApplicationInformation[size];
		}

		@Override
		public ApplicationInformation createFromParcel(Parcel source) {
			return new ApplicationInformation(source);
		}
		
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.appName);
		dest.writeString(this.appVersion);
		dest.writeString(this.appDeveloper);
		// The icon is written as a nested Parcelable, so a null Bitmap is allowed and reads back
		// as null.
		dest.writeParcelable(this.appIcon, flags);
		dest.writeString(this.packageName);
		
		// The flag goes out as an int, 1 for true and 0 for false, and the reader treats only 1 as
		// true.
		dest.writeInt(this.isReferrer ? 1 : 0);
	}
	
	private void readFromParcel(Parcel source){
		this.appName = source.readString();
		this.appVersion = source.readString();
		this.appDeveloper = source.readString();
		// The class loader lets the reader find the Bitmap's creator when it rebuilds the icon.
		this.appIcon = source.readParcelable(getClass().getClassLoader());
		this.packageName = source.readString();
		
		this.isReferrer = source.readInt() == 1;
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("appData[");
		sb.append("name=");
		sb.append(this.appName);
		sb.append(", version=");
		sb.append(this.appVersion);
		sb.append(", developer=");
		sb.append(this.appDeveloper);
		sb.append(", packageName=");
		sb.append(this.packageName);
		sb.append(", isReferrer=");
		sb.append(this.isReferrer);
		sb.append("]");
		
		return sb.toString();
	}
}
