/*
 * Holds text styling for a screen element (color, typeface style, size, gravity, ellipsize mode
 * and a single-line flag) behind getters and setters. It can travel as a Parcelable or through
 * default Java serialization. The parcel layout is four numbers, the ellipsize name as a string,
 * then the single-line flag, and readFromParcel must follow that order.
 */
package com.torvilix.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils.TruncateAt;

import java.io.Serializable;

public class StyleData implements Parcelable,Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -4514649590373257259L;
	private int textColor = 0; // hint/text color
	/**
	 * A value of -1 means the typeface was never set, and the no-argument constructor keeps it
	 * that way.
	 */
	private int typeFace = -1; // NORMAL, BOLD, ITALIC, BOLD_ITALIC
	private float textSize = 0; // text size

	private int gravity = 0; // Gravity.CENTER, Gravity.LEFT, Gravity.CENTER_HORIZONTAL
	private TruncateAt ellipsize; // null, END, START

	private boolean isSingleLine = false; // single line or not
	
	
	public StyleData() {
		
	}
	
	/**
	 * isSingleLine is not a parameter here and stays false.
	 */
	public StyleData(int textColor, int typeFace, float textSize, int gravity, TruncateAt ellipsize) {
		this.textColor = textColor;
		this.typeFace = typeFace;
		this.textSize = textSize;
		this.gravity = gravity;
		this.ellipsize = ellipsize;
	}
	
	public StyleData(Parcel in) {
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.textColor);
		dest.writeInt(this.typeFace);
		dest.writeFloat(this.textSize);
		dest.writeInt(this.gravity);
		// The enum is sent by name. A null ellipsize is sent as an empty string so the reader can
		// tell it apart.
		dest.writeString(this.ellipsize != null ? this.ellipsize.name() : "");
		dest.writeInt(this.isSingleLine ? 1 : 0);
	}
	
	private void readFromParcel(Parcel in){
		this.textColor = in.readInt();
		this.typeFace = in.readInt();
		this.textSize = in.readFloat();
		this.gravity = in.readInt();
		String ellipsizeString = in.readString();
		// An empty string maps back to null. Any other text must be an exact TruncateAt constant
		// name, or valueOf throws IllegalArgumentException. writeToParcel never writes null here,
		// so equals is safe on data it produced.
		this.ellipsize =  ellipsizeString.equals("") ? null : TruncateAt.valueOf(ellipsizeString);
		this.isSingleLine = in.readInt() == 1;
	}
	
	public static final Parcelable.Creator<StyleData> CREATOR  = new Parcelable.Creator<StyleData>() {
		
		@Override
		public StyleData createFromParcel(Parcel source) {
			return new StyleData(source);
		}
		
		@Override
		public StyleData[] newArray(int size) {
			return new StyleData[size];
		}
	};
	
	
	
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public int getTypeFace() {
		return typeFace;
	}
	public void setTypeFace(int typeFace) {
		this.typeFace = typeFace;
	}
	public float getTextSize() {
		return textSize;
	}
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
	public int getGravity() {
		return gravity;
	}
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}
	public TruncateAt getEllipsize() {
		return ellipsize;
	}
	public void setEllipsize(TruncateAt ellipsize) {
		this.ellipsize = ellipsize;
	}

	public boolean isSingleLine() {
		return isSingleLine;
	}

	public void setSingleLine(boolean isSingleLine) {
		this.isSingleLine = isSingleLine;
	}
	
	/**
	 * Only size, color and the single-line flag are printed. Typeface, gravity and ellipsize are
	 * left out.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("StyleData[");
		sb.append("size=");
		sb.append(this.textSize);
		sb.append(", color:");
		sb.append(this.textColor);
		sb.append(", isSingleLine: ");
		sb.append(this.isSingleLine);
		sb.append("]");
		
		return sb.toString();
	}
}
