/*
 * Holds the translator settings (enable flags, splash and start-translation modes, display
 * language and preferred language codes) and parcels part of them between processes. Only the
 * eight values written in writeToParcel cross the parcel. packageName, baseURL, appVersion and the
 * two server-disabled flags keep their field defaults in a copy rebuilt from a Parcel. The read
 * order in readFromParcel mirrors the write order exactly.
 */
package com.torvilix.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Configuration implements Parcelable {
	/**
	 * startTranslation takes one of the MODE_ values and splashState one of the SPLASH_ values.
	 * Both are plain ints, so nothing checks the range when they are parcelled or read.
	 */
	public static final int MODE_VOLUME_BUTTON = 0, MODE_NOTIFICATION = 1, MODE_BOTH = 2, MODE_NONE = 3;
	public static final int SPLASH_NEVER = 0, SPLASH_FIRST = 1, SPLASH_ALWAYS = 2;

	public boolean isEnabled, isPopupEnabled, isDatabaseEmpty, splashScreenDisabledOnServer, isShakeEnabled, notificationDisabledOnServer;
	public String displayLanguage, packageName, baseURL = Constants.DEFAULT_BASE_URL;
	/**
	 * A new instance starts with the splash screen always shown and translation started by both
	 * modes.
	 */
	public int splashState = SPLASH_ALWAYS, startTranslation = MODE_BOTH, appVersion;
	public String[] prefLangCodes;

	public Configuration() {
	}

	public Configuration(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Swapping null for an empty array means the reader's createStringArray returns an empty
		// array, not null. This also changes the sender's own field.
		if (prefLangCodes == null) {
			prefLangCodes = new String[0];
		}

		dest.writeInt(isEnabled ? 1 : 0);
		dest.writeInt(isPopupEnabled ? 1 : 0);
		dest.writeInt(splashState);
		dest.writeString(displayLanguage);
		dest.writeInt(startTranslation);
		dest.writeInt(isDatabaseEmpty ? 1 : 0);
		dest.writeInt(isShakeEnabled ? 1 : 0);
		// The array goes last, so any new scalar field must be added before it on both the write
		// and the read side.
		dest.writeStringArray(prefLangCodes);
	}

	private void readFromParcel(Parcel source) {
		isEnabled = source.readInt() == 1;
		isPopupEnabled = source.readInt() == 1;
		splashState = source.readInt();
		String newDisplayLanguage = source.readString();
		// a null language is not stored; the stack trace shows where it came from
		if (newDisplayLanguage != null) {
			displayLanguage = newDisplayLanguage;
		} else {
			Thread.dumpStack();
		}
		startTranslation = source.readInt();
		isDatabaseEmpty = source.readInt() == 1;
		isShakeEnabled = source.readInt() == 1;

		prefLangCodes = source.createStringArray();
	}

	public static final Parcelable.Creator<Configuration> CREATOR = new Parcelable.Creator<Configuration>() {

		@Override
		public Configuration[] newArray(int size) {
			return new Configuration[size];
		}

		@Override
		public Configuration createFromParcel(Parcel source) {
			return new Configuration(source);
		}

	};

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Configuration[");
		sb.append("enabled=");
		sb.append(isEnabled);
		sb.append(", displayLang=");
		sb.append(displayLanguage);
		sb.append(", popupEnabled=");
		sb.append(isPopupEnabled);
		sb.append(", splashState=");
		sb.append(splashState);
		sb.append(", startTranslation=");
		sb.append(startTranslation);
		sb.append(", isDatabaseEmpty=");
		sb.append(isDatabaseEmpty);
		sb.append(", isShakeEnabled=");
		sb.append(isShakeEnabled);
		sb.append(", preferredLanguages=");
		// Only the number of preferred languages is printed, and 0 when the array is null.
		sb.append((prefLangCodes == null ? "0" : prefLangCodes.length));
		sb.append("]");
		return sb.toString();
	}
}
