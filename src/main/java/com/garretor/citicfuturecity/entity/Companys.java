/*
 * Parcelable holder of four strings. writeToParcel and the Parcel constructor both handle cId,
 * interiorName, interiorImg, url in that order, and CREATOR rebuilds instances from it.
 */
package com.garretor.citicfuturecity.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Companys implements Parcelable {
	public String cId;
	public String interiorName;
	public String interiorImg;
	public String url;

	public Companys() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Adding or reordering a field here needs the same change in the Parcel constructor, or values
	 * land in the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.cId);
		dest.writeString(this.interiorName);
		dest.writeString(this.interiorImg);
		dest.writeString(this.url);
	}

	protected Companys(Parcel in) {
		this.cId = in.readString();
		this.interiorName = in.readString();
		this.interiorImg = in.readString();
		this.url = in.readString();
	}

	public static final Parcelable.Creator<Companys> CREATOR = new Parcelable.Creator<Companys>() {
		@Override
		public Companys createFromParcel(Parcel source) {
			return new Companys(source);
		}

		@Override
		public Companys[] newArray(int size) {
			return new Companys[size];
		}
	};
}
