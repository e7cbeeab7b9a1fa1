package com.garretor.citicfuturecity.entity;

/**
 * Plain holder linking a picture URL and id to a product number.
 */
public class GoodsPics {
	public String productNo;
	public String picUrl;
	public String id;
	public String mainPic;//是不是主图标识
}
