package com.garretor.citicfuturecity.entity;

import java.io.Serializable;

public class ShoppingCartOrderGoods implements Serializable{

	/**
	 * Keep this fixed while the field set stays compatible, so that serialized instances can still
	 * be read back.
	 */
	private static final long serialVersionUID = 1L;
	/*	consumptionCode (商品唯一订单号，String型)
    transChannel (订单来源，String型)
    saleMoney (商品售价，String型)
    productId (商品id，String型)
    goodsImg (商品图片，String型)
    productName (商品名称，String型)
    number (商品数量，int型)
    proStatus (商品运送状态)
    refundStatus （退款状态）*/
	public String consumptionCode;
	public String transChannel;
	public String saleMoney;
	public String productId;
	public String goodsImg;
	public String productName;
	public int number;
	public int orderGoodsStatus;
	public String logistics;
	public String refundStatus;
	public String proStatus;
	public String orderUnique;
}
