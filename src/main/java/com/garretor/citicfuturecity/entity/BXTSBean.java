/*
 * Parcelable record of one repair or complaint entry, with every field a string. writeToParcel and
 * the Parcel constructor move the fields in one shared order. That order is not declaration order:
 * complRepairContent comes before satisfied.
 */
package com.garretor.citicfuturecity.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BXTSBean implements Parcelable {
	
	public  String complRepairId;
	public  String complRepairTime;
	public  String satisfied;
	public  String complRepairContent;
	public  String houseNumber;
	public  String complRepairStatus;
	public  String realName;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcels store values by position, not name, so this sequence must match the Parcel
		// constructor exactly. Swapping two writes would swap those two fields on the reading
		// side.
		dest.writeString(this.complRepairId);
		dest.writeString(this.complRepairTime);
		dest.writeString(this.complRepairContent);
		dest.writeString(this.satisfied);
		dest.writeString(this.houseNumber);
		dest.writeString(this.complRepairStatus);
		dest.writeString(this.realName);
	}

	public BXTSBean() {
	}

	protected BXTSBean(Parcel in) {
		this.complRepairId = in.readString();
		this.complRepairTime = in.readString();
		this.complRepairContent = in.readString();
		this.satisfied = in.readString();
		this.houseNumber = in.readString();
		this.complRepairStatus = in.readString();
		this.realName = in.readString();
	}

	/**
	 * Android looks up this static CREATOR to rebuild BXTSBean objects and arrays from a parcel.
	 */
	public static final Parcelable.Creator<BXTSBean> CREATOR = new Parcelable.Creator<BXTSBean>() {
		@Override
		public BXTSBean createFromParcel(Parcel source) {
			return new BXTSBean(source);
		}

		@Override
		public BXTSBean[] newArray(int size) {
			return new BXTSBean[size];
		}
	};
}
