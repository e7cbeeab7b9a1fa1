/*
 * Parcelable product record with prices, stock, comment scores, group-buy settings and selection
 * flags. The Parcel constructor and writeToParcel move the fields in one fixed order. That order
 * leaves out serverTime and the groupBuying list, so after unparcelling these hold null and an
 * empty list.
 */
package com.garretor.citicfuturecity.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Goods implements Parcelable {
    public String productNo;
    public String productName;
    public String productType;
    public String merchantNo;
    public String merchanName;
    public String productStatus;
    public String serverTime;
    public String cozyRemind;
    public String proSchemaName;
    public int storeNum;
    public double sigPrice;
    public double salePrice;
    public double discountPrice;
    public String validDate;
    public String invalidDate;
    public String productImg;
    public String productDesc;
    public String productInfo;
    public String productTag;
    public int salesVolume;
    public double marketPrice;
    public String goodsCommentAug;
    public int goodssums;
    public String purchase;
    public String logistics;
    public double merCommentAug;
    public boolean isCheck; //选中状态 true已选中 false 未选中

    /**
     * Starts as an empty list, so it can be iterated without a null check. It is not part of the
     * parcel, so a Goods rebuilt from a parcel has it empty.
     */
    public List<GroupBuyVos> groupBuying = new ArrayList<GroupBuyVos>();
    public String groupValidDate;//优惠开始时间
    public String groupInvalidDate;//优惠结束时间

    public String recognizance;//保证金
    public String alreadyGroup;//团购数量
	public String purchaseNum;//限购数量
	public boolean hasBuy; //是否已购买
	public String orderUnique; //唯一值
	public String minAmount;
	public String maxAmount;
	public String buyMaxCount;
	public String isGroup;
	public String nowTime;
	public String groupPurchaseDesc;

	/**
	 * No-arg constructor: strings start null, numbers 0, flags false, and groupBuying is empty.
	 */
	public Goods() {
    }

    /**
     * Reads in the same order and with the same types that writeToParcel writes. That sequence
     * runs: eight strings, the storeNum int, three price doubles, six strings, the salesVolume
     * int, the marketPrice double, and so on. Reading an int where a double was written would
     * misalign every later value, not just that one.
     */
    protected Goods(Parcel in) {
        this.productNo = in.readString();
        this.productName = in.readString();
        this.productType = in.readString();
        this.merchantNo = in.readString();
        this.merchanName = in.readString();
        this.productStatus = in.readString();
        this.cozyRemind = in.readString();
        this.proSchemaName = in.readString();
        this.storeNum = in.readInt();
        this.sigPrice = in.readDouble();
        this.salePrice = in.readDouble();
        this.discountPrice = in.readDouble();
        this.validDate = in.readString();
        this.invalidDate = in.readString();
        this.productImg = in.readString();
        this.productDesc = in.readString();
        this.productInfo = in.readString();
        this.productTag = in.readString();
        this.salesVolume = in.readInt();
        this.marketPrice = in.readDouble();
        this.goodsCommentAug = in.readString();
        this.goodssums = in.readInt();
        this.purchase = in.readString();
        this.logistics = in.readString();
        this.merCommentAug = in.readDouble();
        // A boolean travels as one byte; any non-zero byte reads as true, matching the 1 or 0 that
        // writeToParcel writes.
        this.isCheck = in.readByte() != 0;
        this.groupValidDate = in.readString();
        this.groupInvalidDate = in.readString();
        this.recognizance = in.readString();
        this.alreadyGroup = in.readString();
        this.purchaseNum = in.readString();
        this.hasBuy = in.readByte() != 0;
        this.orderUnique = in.readString();
        this.minAmount = in.readString();
        this.maxAmount = in.readString();
        this.buyMaxCount = in.readString();
        this.isGroup = in.readString();
        this.nowTime = in.readString();
        this.groupPurchaseDesc = in.readString();
    }

    /**
     * CREATOR lets Android rebuild Goods objects and arrays from a parcel via the protected
     * constructor.
     */
    public static final Creator<Goods> CREATOR = new Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel source) {
            return new Goods(source);
        }

        @Override
        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. A new parcelled field needs
     * its write and its read inserted at the same position in both methods. Each writeInt,
     * writeDouble, writeString or writeByte must pair with the matching read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productNo);
        dest.writeString(this.productName);
        dest.writeString(this.productType);
        dest.writeString(this.merchantNo);
        dest.writeString(this.merchanName);
        dest.writeString(this.productStatus);
        dest.writeString(this.cozyRemind);
        dest.writeString(this.proSchemaName);
        dest.writeInt(this.storeNum);
        dest.writeDouble(this.sigPrice);
        dest.writeDouble(this.salePrice);
        dest.writeDouble(this.discountPrice);
        dest.writeString(this.validDate);
        dest.writeString(this.invalidDate);
        dest.writeString(this.productImg);
        dest.writeString(this.productDesc);
        dest.writeString(this.productInfo);
        dest.writeString(this.productTag);
        dest.writeInt(this.salesVolume);
        dest.writeDouble(this.marketPrice);
        dest.writeString(this.goodsCommentAug);
        dest.writeInt(this.goodssums);
        dest.writeString(this.purchase);
        dest.writeString(this.logistics);
        dest.writeDouble(this.merCommentAug);
        // Stored as byte 1 or 0, because the reader turns it back into a boolean with readByte()
        // != 0.
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
        dest.writeString(this.groupValidDate);
        dest.writeString(this.groupInvalidDate);
        dest.writeString(this.recognizance);
        dest.writeString(this.alreadyGroup);
        dest.writeString(this.purchaseNum);
        // hasBuy uses the same byte encoding: true becomes 1 and reads back as true.
        dest.writeByte(this.hasBuy ? (byte) 1 : (byte) 0);
        dest.writeString(this.orderUnique);
        dest.writeString(this.minAmount);
        dest.writeString(this.maxAmount);
        dest.writeString(this.buyMaxCount);
        dest.writeString(this.isGroup);
        dest.writeString(this.nowTime);
        dest.writeString(this.groupPurchaseDesc);
    }
}
