package com.garretor.citicfuturecity.entity;

/**
 * Holder pairing a Goods with its Merchants record and two count strings.
 */
public class GoodsDetails {
	public Goods goodsInfo;
	public Merchants merchantInfo;
	public String goodssums;
	public String mersums;
}
