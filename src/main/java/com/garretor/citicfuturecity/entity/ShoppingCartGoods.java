package com.garretor.citicfuturecity.entity;

import java.io.Serializable;

public class ShoppingCartGoods implements Serializable{

	/**
	 * Keep this fixed while the field set stays compatible, so that serialized instances can still
	 * be read back.
	 */
	private static final long serialVersionUID = 1L;
	/*          productId (商品id，String型)
         merchantNo (商家编号，String型)
         productName (商品名称，String型)
         stauts (商品是否可以购买，1可以购买，0不可以购买，int型)
         cartId (购物车id，String型)
         merchantName (供应商名称，String型)
         salePrice (商品现价，float型)
         marketPrice (商品原价，float型)
         purchase (0:现买商品,1:团购)
         number (商品数量，int型)
         logistics (物配标识 0自取，1配送, 2, 预约)
         storeNum (商品库存，int型)
         pic (商品图片地址，String型)*/
	public String productId;
	public String merchantNo;
	public String productName;
	public String proLogistics;
	public int status;
	public String cartId;
	public String merchantName;
	/**
	 * Prices are held as float, so sums of several items can pick up rounding error.
	 */
	public float salePrice;
	public float marketPrice;
	public int purchase;
	public int number;
	public int logistics;
	public int storeNum;
	public String pic;
	/**
	 * Defaults to selected, so every cart item counts as checked until the user clears it.
	 */
	public boolean isCheck = true;
	public int buyMaxCount; //最大购物车
	public int purchaseNum; //团购
	public String userId;
	public String deviceId;
	
}
