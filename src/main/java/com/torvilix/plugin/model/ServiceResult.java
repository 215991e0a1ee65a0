/*
 * Reports the outcome of a service call as a level, a numeric code and an optional message and
 * description. These are parcelled in the order message, description, level, code. SUCCESS and
 * ERROR_PLUGIN are shared preset instances. Their fields are public and not final, so assigning to
 * one changes what every user of that constant sees.
 */
package com.torvilix.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class ServiceResult implements Parcelable {
	/**
	 * SUCCESS carries code 0 and ERROR_PLUGIN code 1, each paired with its own level value.
	 */
	public static final ServiceResult SUCCESS = new ServiceResult(4, 0);
	public static final ServiceResult ERROR_PLUGIN = new ServiceResult(6, 1);
	public String message, description;
	public int level, code;

	public ServiceResult(Parcel parcel) {
		readFromParcel(parcel);
	}

	public ServiceResult(int level, int code) {
		this.level = level;
		this.code = code;
	}

	public ServiceResult(int level, int code, String message) {
		this.level = level;
		this.code = code;
		this.message = message;
	}

	public ServiceResult(int level, int code, String message, String description) {
		this.level = level;
		this.code = code;
		this.message = message;
		this.description = description;
	}

	public static final Parcelable.Creator<ServiceResult> CREATOR = new Parcelable.Creator<ServiceResult>() {

		@Override
		public ServiceResult[] newArray(int size) {
			return new ServiceResult[size];
		}

		@Override
		public ServiceResult createFromParcel(Parcel source) {
			return new ServiceResult(source);
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString and readString carry null through. So message and description left null by
		// the shorter constructors stay null after a round trip.
		dest.writeString(this.message);
		dest.writeString(this.description);
		dest.writeInt(this.level);
		dest.writeInt(this.code);
	}

	/**
	 * This read order must stay identical to writeToParcel: two strings, then level, then code.
	 */
	private void readFromParcel(Parcel parcel) {
		this.message = parcel.readString();
		this.description = parcel.readString();
		this.level = parcel.readInt();
		this.code = parcel.readInt();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ServiceResult[");
		sb.append("code=");
		sb.append(this.code);
		sb.append(", level=");
		sb.append(this.level);
		sb.append(", messagage=");
		sb.append(this.message);
		sb.append(", desc=");
		sb.append(this.description);
		sb.append("]");

		return sb.toString();
	}
}
