/*
 * Parcelable holder for a decoration design, with every field a string. The parcel order differs
 * from declaration order: storeName travels before decorationStyle. writeToParcel and the Parcel
 * constructor both use that same order.
 */
package com.garretor.citicfuturecity.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Designs implements Parcelable {
	public String decorationId;
	public String decorationName;
	public String cellsId;
	public String decorationType;
	public String decorationStyle;
	public String storeName;
	public String totalLevel;
	public String status;
	public String picUrl;
	public String introduction;

	public Designs() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order is positional: decorationId, decorationName, cellsId, decorationType, storeName,
	 * decorationStyle, then totalLevel, status, picUrl, introduction. The Parcel constructor must
	 * read in this exact sequence, or the two style and store fields swap.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.decorationId);
		dest.writeString(this.decorationName);
		dest.writeString(this.cellsId);
		dest.writeString(this.decorationType);
		dest.writeString(this.storeName);
		dest.writeString(this.decorationStyle);
		dest.writeString(this.totalLevel);
		dest.writeString(this.status);
		dest.writeString(this.picUrl);
		dest.writeString(this.introduction);
	}

	protected Designs(Parcel in) {
		this.decorationId = in.readString();
		this.decorationName = in.readString();
		this.cellsId = in.readString();
		this.decorationType = in.readString();
		this.storeName = in.readString();
		this.decorationStyle = in.readString();
		this.totalLevel = in.readString();
		this.status = in.readString();
		this.picUrl = in.readString();
		this.introduction = in.readString();
	}

	/**
	 * CREATOR lets Android rebuild Designs objects and arrays from a parcel through the protected
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<Designs> CREATOR = new Parcelable.Creator<Designs>() {
		@Override
		public Designs createFromParcel(Parcel source) {
			return new Designs(source);
		}

		@Override
		public Designs[] newArray(int size) {
			return new Designs[size];
		}
	};
}
