package com.garretor.citicfuturecity.entity;

import java.io.Serializable;

public class ShoppingCartOrder implements Serializable{

	/**
	 * Keep this fixed while the field set stays compatible, so that serialized instances can still
	 * be read back.
	 */
	private static final long serialVersionUID = 1L;
	/*type = 1，分组支付方式
	orderId (订单号，String型)
	receiverName (收货人，String型)
	userId (用户id，String型)
	orderNo (唯一订单号，String型)
	transMoney (总金额，String型)
	receiverAdder (收货地址，String型)
	deliveryTimeDesc (配送时间，String型)
	remark (备注，String型)
	receiverPhone (收货电话，String型)
	type (商品类型，0现买，1团购，String型)
	*/
	public String orderId;
	public String receiverName;
	public String userId;
	public String orderNo;
	public String transMoney;
	public String receiverAdder;
	public String deliveryTimeDesc;
	public String remark;
	public String receiverPhone;
	public String type;
	public String presetTime; //商品配送/预定/支付时间
	/**
	 * Held as int here, while the other order classes keep their status fields as String.
	 */
	public int orderStatus; //订单状态（0：待支付,1:已支付，2:已配送/自取/，3:已完成,4:已取消,5:微信支付中,6:微信支付失败）

}
