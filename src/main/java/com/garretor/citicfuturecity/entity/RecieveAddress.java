/*
 * Shipping address record passed between screens as a Parcelable. All fields are strings. The
 * Parcel constructor reads them in exactly the order writeToParcel writes them. A field added,
 * removed or moved in one place but not the other shifts every later field into the wrong slot.
 */
package com.garretor.citicfuturecity.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收货地址；作为 "addr" extra 在页面间传递，读写顺序须一致
 */
public class RecieveAddress implements Parcelable {

	public String receiveId;
	public String userId;
	public String receiveName;
	public String receivePhone;
	public String province;
	public String city;
	public String area;
	public String receiveAddr;
	public String zipCode;
	public String status;

	public RecieveAddress() {
	}

	protected RecieveAddress(Parcel in) {
		// A string written as null reads back as null, so unset fields round-trip unchanged.
		this.receiveId = in.readString();
		this.userId = in.readString();
		this.receiveName = in.readString();
		this.receivePhone = in.readString();
		this.province = in.readString();
		this.city = in.readString();
		this.area = in.readString();
		this.receiveAddr = in.readString();
		this.zipCode = in.readString();
		this.status = in.readString();
	}

	@Override
	public int describeContents() {
		// Zero means no file descriptors are carried in the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.receiveId);
		dest.writeString(this.userId);
		dest.writeString(this.receiveName);
		dest.writeString(this.receivePhone);
		dest.writeString(this.province);
		dest.writeString(this.city);
		dest.writeString(this.area);
		dest.writeString(this.receiveAddr);
		dest.writeString(this.zipCode);
		dest.writeString(this.status);
	}

	/**
	 * The platform looks this up by the name CREATOR through reflection, so it must stay public,
	 * static and named exactly this.
	 */
	public static final Parcelable.Creator<RecieveAddress> CREATOR = new Parcelable.Creator<RecieveAddress>() {
		@Override
		public RecieveAddress createFromParcel(Parcel source) {
			return new RecieveAddress(source);
		}

		@Override
		public RecieveAddress[] newArray(int size) {
			return new RecieveAddress[size];
		}
	};
}
