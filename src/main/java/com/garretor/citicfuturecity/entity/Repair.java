/*
 * Holds one repair bill's fields as strings and implements Parcelable: writeToParcel writes each
 * field, and the protected constructor, called through CREATOR, reads them back. The two methods
 * must list the fields in the same order, because a Parcel is read by position; that order follows
 * neither the field declarations nor the header comment. A new field needs a matching write and
 * read at the same position in both methods.
 */
package com.garretor.citicfuturecity.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Repair implements Parcelable {
	/**
	 * 保修单
	 * "billNo":"wbl20180329001",
	 * "date":"2018-03-28 10:21:00",
	 * "repairBillId"=>4383，
	 * "number":"0",
	 * "type":"SJ0004",
	 * "description":"物业告知公共钥匙对应的小门钥匙已丢失，请更换该钥匙上配套的门锁，并提供给物业静态密码；",
	 * "status":"8",
	 * "contactName", "contactPhone"
	 * 维修覅用、维修金额、服务评价、 ServiceAttribute
	 */

	public String billNo;
	public String date;
	public String preparerDate;
	public String workAmount;
	public String number;
	public String type;
	public String status;
	public String description;
	public String contactName;
	public String contactPhone;
	public String serviceOnTime;
	public String serviceSatify;
	public String visitorDate;
	public String material;
	public String annexCount;
	public String resultMsg;
	public String service;
	public String startWorkTime;
	public String endWorkTime;
	public String receiveMan;
	public String receiveTime;
	public String totalAmount;
	public String materialAmount;
	public String isCustomerChecked;
	public String ServiceAttribute;

	/**
	 * Returns 0 because no field is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence (billNo, date, preparerDate, number and so on) is the read order the
		// Parcel constructor expects; adding a field to only one method shifts every later field
		// on read.
		dest.writeString(this.billNo);
		dest.writeString(this.date);
		dest.writeString(this.preparerDate);
		dest.writeString(this.number);
		dest.writeString(this.type);
		dest.writeString(this.status);
		dest.writeString(this.description);
		dest.writeString(this.service);
		dest.writeString(this.startWorkTime);
		dest.writeString(this.endWorkTime);
		dest.writeString(this.contactName);
		dest.writeString(this.contactPhone);
		dest.writeString(this.receiveMan);
		dest.writeString(this.receiveTime);
		dest.writeString(this.workAmount);
		dest.writeString(this.totalAmount);
		dest.writeString(this.materialAmount);
		dest.writeString(this.isCustomerChecked);
		dest.writeString(this.ServiceAttribute);
		dest.writeString(this.serviceOnTime);
		dest.writeString(this.serviceSatify);
		dest.writeString(this.visitorDate);
		dest.writeString(this.material);
		dest.writeString(this.annexCount);
		dest.writeString(this.resultMsg);
	}

	/**
	 * No-argument constructor leaves every field null until it is set directly.
	 */
	public Repair() {
	}

	/**
	 * Mirrors writeToParcel one field at a time; for example, the fifteenth read fills workAmount
	 * because workAmount is the fifteenth string written.
	 */
	protected Repair(Parcel in) {
		this.billNo = in.readString();
		this.date = in.readString();
		this.preparerDate = in.readString();
		this.number = in.readString();
		this.type = in.readString();
		this.status = in.readString();
		this.description = in.readString();
		this.service = in.readString();
		this.startWorkTime = in.readString();
		this.endWorkTime = in.readString();
		this.contactName = in.readString();
		this.contactPhone = in.readString();
		this.receiveMan = in.readString();
		this.receiveTime = in.readString();
		this.workAmount = in.readString();
		this.totalAmount = in.readString();
		this.materialAmount = in.readString();
		this.isCustomerChecked = in.readString();
		this.ServiceAttribute = in.readString();
		this.serviceOnTime = in.readString();
		this.serviceSatify = in.readString();
		this.visitorDate = in.readString();
		this.material = in.readString();
		this.annexCount = in.readString();
		this.resultMsg = in.readString();
	}

	/**
	 * Android looks up this static field to rebuild Repair objects from a Parcel and to allocate
	 * typed arrays.
	 */
	public static final Creator<Repair> CREATOR = new Creator<Repair>() {
		@Override
		public Repair createFromParcel(Parcel source) {
			return new Repair(source);
		}

		@Override
		public Repair[] newArray(int size) {
			return new Repair[size];
		}
	};
}
