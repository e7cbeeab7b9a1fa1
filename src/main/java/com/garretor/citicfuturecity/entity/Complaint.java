/*
 * Parcelable record of a complaint or order together with its follow-up visit feedback. All twenty
 * fields are strings, written and read in declaration order, so both sides must stay in step.
 */
package com.garretor.citicfuturecity.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Complaint implements Parcelable {
	public String bIllNo;//订单名称
	public String date;//时间
	public String content;//内容
	public String type;
	public String status;//状态
	public String styleName;//产品样式
	public String linker;
	public String linkPhone;
	public String houseNumber;//房屋编号
	public String improve;//服务改进
	public String receiver;
	public String requireTime;
	public String resolveTime;
	public String serviceAttribute;//服务满意度
	public String serviceOnTime;//服务的及时性
	public String totalAmount;
	public String vistingRemark;//回访备注
	public String serviceSatify;//回访满意度
	public String visting;//是否回访
	public String resultMsg;//解决方式

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all twenty strings in declaration order. writeString accepts null, so unset fields
	 * come back as null after unparcelling.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.bIllNo);
		dest.writeString(this.date);
		dest.writeString(this.content);
		dest.writeString(this.type);
		dest.writeString(this.status);
		dest.writeString(this.styleName);
		dest.writeString(this.linker);
		dest.writeString(this.linkPhone);
		dest.writeString(this.houseNumber);
		dest.writeString(this.improve);
		dest.writeString(this.receiver);
		dest.writeString(this.requireTime);
		dest.writeString(this.resolveTime);
		dest.writeString(this.serviceAttribute);
		dest.writeString(this.serviceOnTime);
		dest.writeString(this.totalAmount);
		dest.writeString(this.vistingRemark);
		dest.writeString(this.serviceSatify);
		dest.writeString(this.visting);
		dest.writeString(this.resultMsg);
	}

	/**
	 * No-arg constructor; every field starts as null until assigned.
	 */
	public Complaint() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes. A mismatch shifts later values into the
	 * wrong fields; for example, swapping the first two reads would put the date into bIllNo.
	 */
	protected Complaint(Parcel in) {
		this.bIllNo = in.readString();
		this.date = in.readString();
		this.content = in.readString();
		this.type = in.readString();
		this.status = in.readString();
		this.styleName = in.readString();
		this.linker = in.readString();
		this.linkPhone = in.readString();
		this.houseNumber = in.readString();
		this.improve = in.readString();
		this.receiver = in.readString();
		this.requireTime = in.readString();
		this.resolveTime = in.readString();
		this.serviceAttribute = in.readString();
		this.serviceOnTime = in.readString();
		this.totalAmount = in.readString();
		this.vistingRemark = in.readString();
		this.serviceSatify = in.readString();
		this.visting = in.readString();
		this.resultMsg = in.readString();
	}

	/**
	 * Static CREATOR is required for Parcelable; Android finds it by name to build instances and
	 * arrays from a parcel.
	 */
	public static final Parcelable.Creator<Complaint> CREATOR = new Parcelable.Creator<Complaint>() {
		@Override
		public Complaint createFromParcel(Parcel source) {
			return new Complaint(source);
		}

		@Override
		public Complaint[] newArray(int size) {
			return new Complaint[size];
		}
	};
}
