/*
 * Holds one home-page slide: id, picture URL, introduction and decoration id.
 */
package com.garretor.citicfuturecity.entity;

/**
 * 首页幻灯片
 * 
 */
public class ViewPagerData {

	public String id;
	public String picUrl;
	public String introduction;
	public String decorationId;
}
