package com.garretor.citicfuturecity.entity;

/**
 * Generic response holder with a code, a description and an untyped data payload.
 */
public class BaseData {
	public String code;
	public String desc;
	public Object data;
}
