package com.garretor.citicfuturecity.entity;

/**
 * Fee list entry; the amounts are Strings and must be parsed before use.
 */
public class JiaoFeiLieBiaoData {
	public String propertyFeeNo; //物业费单号
	public String payDate;	//交费时间
	public String endDate;	//截止时间
	public String totalAmount;   //金额
	public String ReceivedAmount;	//已收金额
	public String propertyFeeDesc;	//金额描述
	public String houseNo;	//房屋编号
	public String lateFee;	//滞纳金
}
