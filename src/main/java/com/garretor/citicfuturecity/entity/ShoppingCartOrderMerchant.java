/*
 * Groups a merchant number and store name with that merchant's order goods; goodsList starts null.
 */
package com.garretor.citicfuturecity.entity;

import java.util.ArrayList;

public class ShoppingCartOrderMerchant {

	/*merchinaNo (商家编号，String型)
	storeName (商户名称，String型)
	goodsList(购物车商品列表，JSONArray型）*/
	
	public String merchinaNo;
	public String storeName;
	public ArrayList<ShoppingCartOrderGoods> goodsList;
	
}
