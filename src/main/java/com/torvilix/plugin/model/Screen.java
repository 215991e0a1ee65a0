/*
 * Carries a screen's list of ScreenData across processes as a Parcelable. writeToParcel writes the
 * list as a typed list and the Parcel constructor reads it back through ScreenData.CREATOR, so
 * both sides must keep this single-field layout.
 */
package com.torvilix.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The texts of one screen as BFS finds them, sent to the translator app in the "screen" extra.
 */
public class Screen implements Parcelable {

	public ArrayList<ScreenData> screenDatas = new ArrayList<ScreenData>();

	public Screen() {
	}

	public Screen(Parcel in) {
		in.readTypedList(screenDatas, ScreenData.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(screenDatas);
	}

	public static final Parcelable.Creator<Screen> CREATOR = new Parcelable.Creator<Screen>() {
		public Screen createFromParcel(Parcel in) {
			return new Screen(in);
		}

		public Screen[] newArray(int size) {
			return new Screen[size];
		}
	};

	@Override
	public String toString() {
		// An empty screen prints as "Screen[]".
		return "Screen" + screenDatas.toString();
	}
}
