package com.garretor.citicfuturecity.entity;

public class RebateInfo {
	// * storeName (装修公司名称，String型)
	// * contractNo (装修合同号，String型)
	// * houseNumber(房屋号，String型)
	// * contactPerson(联系人，String型)
	// * contactTime (联系时间，String型)
	// * managerName(佣金经理，String型)
	// * decorationOrderId (合同id，String型)
	public String storeName;
	public String contractNo;
	public String houseNumber;
	public String contactPerson;
	public String contactTime;
	public String managerName;
	public String decorationOrderId;
}
