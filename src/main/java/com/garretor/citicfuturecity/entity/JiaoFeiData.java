package com.garretor.citicfuturecity.entity;

/**
 * Fee record; every amount, including Arrears and Latefee, arrives as a String and needs parsing
 * before any arithmetic.
 */
public class JiaoFeiData {
	public String Arrears;	  // 欠费金额
	public String Amount;	  //产生金额
	public String ReceivedAmount;//累计交费金额 
	public String TollItem;	   //缴费项目
	public String CalcStartDate; //缴费计算条件 -- 开始时间 
	public String CalcEndDate;//计算终止时间 
	public String BaseAmount;
	public String Latefee;		//本月滞纳金
	public String ShouldDate;//交费日期
	public String House;//房屋编号 
}
