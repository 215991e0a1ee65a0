/*
 * Models a string found on screen: its numeric and textual resource ids, raw and displayed text,
 * an array index, a plural quantity and a list of child resources that forms a tree. The tree is
 * parcelled recursively through writeTypedList and readTypedList with CREATOR. toString renders it
 * as nested JSON-like text.
 */
package com.torvilix.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class StringResource implements Parcelable, Serializable {
	public static final int QUANTITY_NOT_PLURAL = -1;
	public static final int QUANTITY_ZERO = 0, QUANTITY_ONE = 1, QUANTITY_TWO = 2, QUANTITY_FEW = 3, QUANTITY_MANY = 4, QUANTITY_OTHER = 5;

	/**
	 * aIndex stays -1 unless it is set. quantity defaults to QUANTITY_NOT_PLURAL (-1), and the
	 * plural constants run from 0 to 5.
	 */
	public int id, aIndex = -1, quantity = QUANTITY_NOT_PLURAL;
	public String text, idString, displayText, originalDisplayText;

	public ArrayList<StringResource> resources = new ArrayList<StringResource>();
	/**
	 * originalDisplayText and concatenated are not parcelled, so a copy rebuilt from a Parcel has
	 * null and false.
	 */
	public boolean concatenated = false;

	public StringResource(Parcel source) {
		this.id = source.readInt();
		this.text = source.readString();
		this.idString = source.readString();
		this.displayText = source.readString();
		this.aIndex = source.readInt();
		this.quantity = source.readInt();
		// readTypedList fills the list the field initializer already created. Each child is built
		// by CREATOR, so nested children are read to any depth.
		source.readTypedList(this.resources, CREATOR);
	}

	public StringResource() {

	}

	public void addResource(StringResource stringResource) {
		this.resources.add(stringResource);
	}

	public static final Parcelable.Creator<StringResource> CREATOR = new Parcelable.Creator<StringResource>() {

		@Override
		public StringResource[] newArray(int size) {
			return new StringResource[size];
		}

		@Override
		public StringResource createFromParcel(Parcel source) {
			return new StringResource(source);
		}
	};

	@Override
	public String toString() {
		String toReturn = "{\"id\": \"" + this.id + "\", \"text\": \"" + this.text + "\", \"idString\": \"" + this.idString + "\", \"displayText\": \"" + this.displayText
				+ "\", \"aIndex\": \"" + this.aIndex + "\", \"quantity\": \"" + this.quantity + "\"";

		// The resources key appears only when there are children, so a leaf ends right after
		// quantity.
		if (this.resources.size() > 0) {
			toReturn = toReturn + ", \"resources\": [";
		}

		for (StringResource sr : this.resources) {
			// The comma is skipped only right after the opening bracket. For two children, the
			// output is "[{...}, {...}]".
			toReturn = toReturn + (toReturn.endsWith("[") ? "" : ", ") + sr.toString();
		}

		if (this.resources.size() > 0) {
			toReturn = toReturn + "]";
		}

		toReturn = toReturn + "}";

		return toReturn;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.text);
		dest.writeString(this.idString);
		dest.writeString(this.displayText);
		dest.writeInt(this.aIndex);
		dest.writeInt(this.quantity);
		dest.writeTypedList(this.resources);
	}
}
