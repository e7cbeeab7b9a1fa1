package com.garretor.citicfuturecity.entity;

/**
 * Plain holder for a bulletin item with id, title, content, time and picture URL.
 */
public class Community {
	public String id;
	public String title;
	public String content;
	public String bullentinTime;
	public String picUrl;
}
