/*
 * Holds one renovation standard as seven strings and implements Parcelable, so it can be written
 * to and rebuilt from an Android Parcel.
 */
package com.garretor.citicfuturecity.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 装修标准
 */
public class RenovationStardard implements Parcelable {

    /**
     * Android looks up this static CREATOR to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<RenovationStardard> CREATOR = new Creator<RenovationStardard>() {
        @Override
        public RenovationStardard createFromParcel(Parcel source) {
            return new RenovationStardard(source);
        }

        @Override
        public RenovationStardard[] newArray(int size) {
            return new RenovationStardard[size];
        }
    };
	public String standarId; // （装修标准id,字符串型）
	public String standarName; // （装修名称,字符串型）
	public String standarCompName; // （装修标准公司名称,字符串型）
	public String totaLevel; // （装修档次,字符串型）
	public String type; // （装修类型,字符串型）
	public String rebateInfo; // （装修返利信息,字符串型）
	public String instruction; // （装修介绍,字符串型）

    public RenovationStardard() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel fields are read by position, so this write order must match the read order in the
		// Parcel constructor; here rebateInfo and instruction come before totaLevel and type,
		// unlike the declaration order.
		dest.writeString(standarId);
		dest.writeString(standarName);
		dest.writeString(standarCompName);
		dest.writeString(rebateInfo);
		dest.writeString(instruction);
		dest.writeString(totaLevel);
		dest.writeString(type);
	}

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected RenovationStardard(Parcel in) {
		standarId = in.readString();
		standarName = in.readString();
		standarCompName = in.readString();
		rebateInfo = in.readString();
		instruction = in.readString();
		totaLevel = in.readString();
		type = in.readString();
	}

}
