package com.garretor.citicfuturecity.entity;

public class Product {

	public String productId; // 商品id
	public String consumptionCode; // 唯一订单号
	public String orderUnique;
	public String proStatus; // 正常 未出货...
	public String orderGoodsStatus; // 商品物流状态
	/**
	 * Quantity is a String here, while ShoppingCartOrderGoods.number is an int.
	 */
	public String number; // 商品数量
	public String goodsImg; // 图片
	public String productName; // 商品名称
	public String saleMoney; // 商品价格
	public String refundStatus; // 退款状态
	public String logistics; // 物流
}
