/*
 * Parcelable holder of two longs, two ints and a long, moved through the parcel in declaration
 * order.
 */
package com.garretor.citicfuturecity.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupBuyVos implements Parcelable {

	/**
	 * 'groupId': '团购编号',
	 'productNo': '商品编号',
	 'minAmount': '最少购买数量',
	 'maxAmount': '最高购买数量',
	 'salePrice': '销售价格',
	 */
	public long groupId;
	public long productNo;
	public int minAmount;
	public int maxAmount;
	public long salePrice;


	public GroupBuyVos() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Each write pairs with a read of the same type, in the same order: writeLong with readLong
	 * and writeInt with readInt. Otherwise the later values are misread.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.groupId);
		dest.writeLong(this.productNo);
		dest.writeInt(this.minAmount);
		dest.writeInt(this.maxAmount);
		dest.writeLong(this.salePrice);
	}

	protected GroupBuyVos(Parcel in) {
		this.groupId = in.readLong();
		this.productNo = in.readLong();
		this.minAmount = in.readInt();
		this.maxAmount = in.readInt();
		this.salePrice = in.readLong();
	}

	/**
	 * CREATOR lets Android rebuild GroupBuyVos objects and arrays from a parcel.
	 */
	public static final Creator<GroupBuyVos> CREATOR = new Creator<GroupBuyVos>() {
		@Override
		public GroupBuyVos createFromParcel(Parcel source) {
			return new GroupBuyVos(source);
		}

		@Override
		public GroupBuyVos[] newArray(int size) {
			return new GroupBuyVos[size];
		}
	};
}
