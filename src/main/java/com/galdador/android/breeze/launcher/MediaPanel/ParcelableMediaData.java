package com.galdador.android.breeze.launcher.MediaPanel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable holder for a list of RingItem. writeToParcel writes the list with writeValue, or an
 * int 0 when it is null, while CREATOR returns a new instance without reading the parcel, so
 * albumList comes back null.
 */
class ParcelableMediaData implements Parcelable{
	public ArrayList<RingItem> albumList;
	
	public ParcelableMediaData()
	{
		
	}
	
	@Override
	public String toString()
	{
		// Gives an empty string for any content.
		return "";
	}
	
	public void setData(ArrayList<RingItem> list)
	{
		albumList = list; 
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		if(albumList != null)
			parcel.writeValue(albumList);
		else
			parcel.writeInt(0);
	}
	
	public static final Parcelable.Creator<ParcelableMediaData> CREATOR
	= new Parcelable.Creator<ParcelableMediaData>() {
		public ParcelableMediaData createFromParcel(Parcel in) {
            return new ParcelableMediaData();
        }

        public ParcelableMediaData[] newArray(int size) {
            return new ParcelableMediaData[size];
        }
    };
}
