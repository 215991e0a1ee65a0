/*
 * Wraps an ArrayList of Translation objects so the whole collection can cross a Parcel in one
 * piece, while add, clear, get, isEmpty and size hand their work to that list.
 */
package com.torvilix.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TranslationList implements Parcelable {
	
	ArrayList<Translation> translations;
		
	public TranslationList() {
		super();
		this.translations = new ArrayList<Translation>();
	}


	/**
	 * this() first creates an empty list, which readFromParcel then replaces with the list read
	 * from the parcel.
	 */
	public TranslationList(Parcel in) {
		this();
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<TranslationList> CREATOR
	= new Parcelable.Creator<TranslationList>() {
		public TranslationList createFromParcel(Parcel in) {
			return new TranslationList(in);
		}
		
		public TranslationList[] newArray(int size) {
			return new TranslationList[size];
		}
	};


	@Override	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(translations);
	}
	

	private void readFromParcel(Parcel source) {
		// The class's own loader lets the parcel recreate each Translation element that writeList
		// stored.
		translations = source.readArrayList(getClass().getClassLoader());
	}
	
    public boolean add(Translation object) {
        return this.translations.add(object);
    }
    
    public void clear() {
        this.translations.clear();
    }
    
    public Translation get(int index) {
        return this.translations.get(index);
    }

    public boolean isEmpty() {
        return this.translations.isEmpty();
    }
    
    public int size() {
        return this.translations.size();
    }
    
    @Override
    public String toString(){
    	// Prints "NULL" when translations is null rather than throwing.
    	return (this.translations == null ? "NULL" : this.translations.toString());
    }	
}
