/*
 * Describes one on-screen text element: its string resource, its style and its bounds. As a
 * Parcelable, the resource and style go out through writeValue, then the Rect through its own
 * parcel methods. Under Java serialization, the resource and style use default handling, and the
 * transient Rect is written separately as its flattened string.
 */
package com.torvilix.plugin.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ScreenData implements Parcelable, Serializable {
	public StringResource stringResource;
	// Rect is not Serializable: writeObject and readObject carry it as its flattened string.
	public transient Rect position;
	public StyleData styleData;
	
	public ScreenData(Parcel source){
		// writeValue tags each value with its type, so a null resource or style comes back as
		// null. This order must match writeToParcel.
		this.stringResource = (StringResource) source.readValue(StringResource.class.getClassLoader());
		this.styleData = (StyleData) source.readValue(StyleData.class.getClassLoader());
		this.position = new Rect();
		this.position.readFromParcel(source);
	}
	
	public ScreenData(){
		// Both constructors create an empty Rect, because writeToParcel calls methods on position
		// without a null check.
		this.position = new Rect();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.stringResource);
		dest.writeValue(this.styleData);
		this.position.writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator<ScreenData> CREATOR = new Parcelable.Creator<ScreenData>(){

		@Override
		public ScreenData createFromParcel(Parcel source) {
			return new ScreenData(source);
		}

		@Override
		public ScreenData[] newArray(int size) {
			return new ScreenData[size];
		}
		
	};

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The extra object is written after the default fields, and readObject reads it back in
		// that same place.
		out.writeObject(position == null ? null : position.flattenToString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		position = Rect.unflattenFromString((String) in.readObject());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ScreenData[");
		sb.append(stringResource != null ? stringResource.toString() : "stringResource is NULL");
		sb.append(", ");
		sb.append(position != null ? position.toString() : "position is NULL");
		sb.append(", ");
		sb.append(styleData != null ? styleData.toString() : "styleData is NULL");
		sb.append("]");
		return sb.toString();
	}
	
	
}
