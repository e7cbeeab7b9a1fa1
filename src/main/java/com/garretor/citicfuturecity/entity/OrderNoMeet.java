/*
 * Holds one product or cart entry with a code and description.
 */
package com.garretor.citicfuturecity.entity;

/**
 * 不满足购买条件
 * 
 */
public class OrderNoMeet {
	
	public String productId;
	public String cartId;
	public String code;
	public String desc;
	
}
