/*
 * Holds one purchase line: product, quantity, receiver details, delivery mode and a boxed,
 * nullable cart id.
 */
package com.garretor.citicfuturecity.entity;

public class OrderGoods {
	public String productNo; // 商品id
	public int payNum; // 购买数量
	
	public String receiverName;
	public String receiverPhone;
	public String receiverAdder;
	
	public int logistics; // 0自取，1配送、预约 （int）
	public Long cartId;
}
