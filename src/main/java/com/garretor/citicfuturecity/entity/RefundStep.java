package com.garretor.citicfuturecity.entity;

public class RefundStep {

	/**
	 * stepTime : (步骤时间，时间戳，String型)
	 * stepName : (步骤名称，String型)
	 */

	public String stepTime;
	public String stepName;
	
//	获取退款步骤:
//	* stepTime(步骤时间，String型)
//	* stepName(步骤名称，String型)
}
