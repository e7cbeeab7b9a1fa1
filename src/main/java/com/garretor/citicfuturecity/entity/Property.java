package com.garretor.citicfuturecity.entity;

public class Property {
	
	/**
	 * propertyName : (物业名称，String型)
	 * propertyMobile : (物业电话，String型)
	 * propertyLocation : (物业地址，String型)
	 * propertyNo : (物业机构代码，String)
	 */

	public String propertyName;
	public String propertyMobile;
	public String propertyLocation;
	public String propertyNo;
	
}
