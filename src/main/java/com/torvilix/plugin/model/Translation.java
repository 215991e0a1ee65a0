/*
 * Holds a piece of translated text with the key that identifies it (resource id, language code,
 * index and quantity), and lets both pass through Android Parcels. Translation writes its text and
 * then its nested TranslationKey, which writes its own four fields. Each read side takes values
 * back in exactly the write order, so a field added on one side must be added on the other at the
 * same position.
 */
package com.torvilix.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Translation implements Parcelable{
		
	public TranslationKey key;
	public String text;
	
	public Translation (TranslationKey aKey, String aText){
		key = aKey;
		text= aText;		
	}
	
	public Translation (String aId, String aCode, String aText, int aIndex, int aQuantity){
		key = new TranslationKey(aId, aCode, aIndex, aQuantity);
		text= aText;
	}
	
	/**
	 * Index and quantity default to -1 here, the same values the two-argument TranslationKey
	 * constructor uses.
	 */
	public Translation (String aId, String aCode, String aText){
		key = new TranslationKey(aId, aCode, -1, -1);
		text= aText;
	}

	// Parcelable methods
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
		dest.writeParcelable(key, flags);
	}
	
    private Translation (Parcel source){
        readFromParcel(source);
    }

	/**
	 * Reads text before key because writeToParcel writes them in that order, and swapping either
	 * side would misread the stream. The class loader is passed so the parcel can create the
	 * TranslationKey. The method is public, so an existing instance can be refilled in place.
	 */
	public void readFromParcel(Parcel source) {
		text = source.readString();	
		key = source.readParcelable(getClass().getClassLoader());
	}

	public static final Parcelable.Creator<Translation> CREATOR
	= new Parcelable.Creator<Translation>() {
		public Translation createFromParcel(Parcel in) {
			return new Translation(in);
		}
		
		public Translation[] newArray(int size) {
			return new Translation[size];
		}
	};
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer("Translation[text=");
		sb.append(text);
		// With a null key only the text is printed, for example "Translation[text=Hello]".
		if(key != null){
			sb.append(", key[id=").append(key.resource_id);
			sb.append(", code=").append(key.languageCode);
			sb.append(", aIndex=").append(key.aIndex);
			sb.append(", quantity=").append(key.quantity);
		}
		sb.append("]");
		return sb.toString();
	}
	
	public static class TranslationKey implements Parcelable{
		

		public String resource_id;
		public String languageCode;
		public int aIndex;
		public int quantity;
		
		
		public TranslationKey (String aId, String aCode, int aIndex, int aQuantity){
			resource_id = aId;
			languageCode= aCode;
			this.aIndex = aIndex;
			this.quantity = aQuantity;
		}
		
		public TranslationKey (String aId, String aCode){
			resource_id = aId;
			languageCode= aCode;
			this.aIndex = -1;
			this.quantity = -1;
		}
		
		// Parcelable methods
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		
	    public TranslationKey (Parcel source){
	        readFromParcel(source);
	    }
	    
	    /**
	     * The field order here (id, code, index, quantity) must match readFromParcel below.
	     */
	    public void writeToParcel(Parcel dest, int flags) {
	        dest.writeString(resource_id);
	        dest.writeString(languageCode);
	        dest.writeInt(aIndex);
	        dest.writeInt(quantity);
	    }
	    
	    private void readFromParcel(Parcel source) {
	        resource_id = source.readString();
	        languageCode = (String) source.readString();
	        aIndex = (int)source.readInt();
	        quantity = (int)source.readInt();
	    }
	    
		public static final Parcelable.Creator<TranslationKey> CREATOR
		= new Parcelable.Creator<TranslationKey>() {
			public TranslationKey createFromParcel(Parcel in) {
				return new TranslationKey(in);
			}
			
			public TranslationKey[] newArray(int size) {
				return new TranslationKey[size];
			}
		};
		
	}

}
