package com.garretor.citicfuturecity.entity;

import java.util.ArrayList;

public class ShoppingCartMerchant {

	/*cartId (购物车id，String型)
	userId (用户id，String型)
	productId (商品id，String型)
	merchantNo (商家编号，String型)
	number (商品数量，int型)
	status (商品状态（下架0/上架1/失效2）)
	deviceId (设备号，String型)
	merchantName (供应商名称，String型)
	productName (商品名称，String型)
	logistics (物配标识 0自取，1配送, 2, 预约)*/
	public ArrayList<ShoppingCartGoods> cartBoList;
	public String cartId;
	public String userId;
	public String productId;
	public String merchantNo;
	public String number;
	public int status;
	public String deviceId;
	public String merchantName;
	public String productName;
	public String logistics;
	
}
